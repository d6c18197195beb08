/*
 * Drives one interstitial request from its config to display. fetch gets the mediation config
 * through MediationCache off the calling thread and adds its candidates to a CandidateList.
 * loadNext then tries those candidates one at a time, wrapping each in a MediatedInterstitial kept
 * in a MediationQueue. The wrapper's listener moves the flow on: a failed or timed-out load calls
 * loadNext again, a finished load is selected and reported to the app, and a close or an open
 * failure ends the request. The shown flag, set only by cleanUp, marks the request as finished,
 * and after that the config callback, the retry timer and show return early.
 */
package com.appbrain.adview;

import android.app.Activity;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.adlog.MediationProto.AdSource;
import com.appbrain.adlog.MediationProto.Telemetry;
import com.appbrain.ads.ActivityLifecycleWatcher;
import com.appbrain.ads.Preferences;
import com.appbrain.proto.AdProtos.AdExtras;
import com.appbrain.util.BackgroundExecutor;
import com.appbrain.util.Consumer;
import com.appbrain.util.ThreadUtil;

/**
 * Controller that loads and shows a Interstitial
 * <p/>
 * The Controller will handle all the logic like loading the ad from the backend, loading possible
 * mediation content and tracking the shown ad to the backend.
 */
public class InterstitialController {
  private static final String TAG = "d";
  /**
   * Token returned by MediationLogger.startRequest in create and passed to every MediationLogger
   * call made for this request.
   */
  private final String placement;
  private final Activity activity;
  private final AdId adId;
  /**
   * Set to true only by cleanUp, on the main thread, and it never goes back to false.
   */
  private boolean shown;
  private final InterstitialListener listener;
  private final CandidateList candidates = new CandidateList();
  /**
   * Starts true and is cleared for good once any candidate reports NO_FILL; each later candidate's
   * load receives the current value.
   */
  private boolean allowFallback = true;
  private final MediationQueue queue = new MediationQueue();

  /**
   * Keeps loadNext from posting more than one delayed no-fill check.
   */
  private boolean retryScheduled;
  /**
   * Kept so cleanUp can unregister the activity watcher.
   */
  private final ActivityLifecycleWatcher.Listener lifecycleCallbacks;

  /**
   * Creates a new controller.
   */
  public static InterstitialController create(
      Activity activity, AdId adId, InterstitialListener listener) {
    String placement = MediationLogger.getInstance().startRequest(adId,
        AdExtras.AdType.INTERSTITIAL);
    return new InterstitialController(activity, adId, placement, listener);
  }

  /**
   * Only starts the request; every result reaches the app through the listener.
   */
  public void fetch() {
    BackgroundExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        fetchConfig();
      }
    });
  }

  private InterstitialController(Activity activity, AdId adId, String placement,
      InterstitialListener listener) {
    this.activity = activity;
    this.adId = adId;
    this.placement = placement;
    this.listener = listener;
    // If the activity is destroyed the interstitial is cleaned up via cleanUp.
    this.lifecycleCallbacks = ActivityLifecycleWatcher.register(activity,
        new ActivityLifecycleWatcher.Listener() {
      @Override
      public void onResumed() {
      }

      @Override
      public void onPaused() {
      }

      @Override
      public void onDestroyed() {
        cleanUp();
      }

    });

  }

  /**
   * Fetches the cofig from the backend.
   */
  private void fetchConfig() {
      // The callback gets null both when the request could not be built and when the fetch failed;
      // for a fresh cached entry it runs before request returns.
      MediationCache.getInstance().request(adId, AdExtras.AdType.INTERSTITIAL,
          new Consumer<Telemetry>() {
        @Override
        public void accept(Telemetry data) {
          // If the request has already ended, for example because the activity was destroyed, the
          // config is ignored.
          if (shown) {
            return;
          }
          if (data == null || data.getEventsCount() == 0) {
            cleanUp();
            listener.onAdLoaded();
            return;
          }
          MediationLogger.getInstance().logConfigLoaded(placement, data.getVersion());
          // The candidates must be in the list before loadNext runs, because loadNext pulls them
          // in order.
          candidates.addAll(data);
          loadNext();
        }
      });
  }

  /**
   * Loads the next candidate
   */
  private void loadNext() {
    // The loop moves past a candidate only when it yields no adapter. Once a candidate is queued
    // and load is called, the method returns, so at most one candidate is LOADING at a time. The
    // loop does not run while an entry is loading or loaded, or after the queue has handed one
    // out.
    while (!queue.hasPending()) {
      final AdSource candidate = candidates.next();
      if (candidate == null) {
        // The candidates are used up, but one that only timed out can still finish, because
        // MediatedInterstitial accepts a load from LOADING_TIMEOUT; so no-fill waits for a delay
        // instead of being reported now.
        if (queue.hasLoadTimeout()) {
          if (retryScheduled) {
            return;
          }
          retryScheduled = true;
          // The delay is read from preferences, with a default of 10000.
          long retryDelay = Preferences.getInstance().getLong("medinwati", 10000);
          ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
              // When the delay ends, no-fill is reported only if the request is still open and no
              // late load was selected in the meantime.
              if (!shown && !queue.hasSelected()) {
                onNoFill();
              }
            }
          }, retryDelay);
          return;
        }
        onNoFill();
        return;
      }
      final AdapterFactory.InterstitialWrapper interstitial =
          AdapterFactory.createInterstitial(candidate);
      // A candidate with no matching adapter is logged and skipped without touching the queue, and
      // the loop moves to the next one.
      if (interstitial == null) {
        MediationLogger.getInstance().logAdapterFailed(this.placement,
            candidate.getAdId(), AdapterError.ADAPTER_NOT_FOUND);
        continue;
      }
      MediatedInterstitial mediatedInterstitial = new MediatedInterstitial(activity,
          interstitial, candidate, new MediatedInterstitial.Listener() {

        private boolean clicked;

        @Override
        public void onLoaded() {
          // select picks the first LOADED entry in queue order and destroys every entry after it,
          // so a late load from an earlier timed-out candidate replaces a later one; onAdLoaded
          // fires only on the first selection.
          boolean firstSelected = !queue.hasSelected();
          queue.select();
          MediationLogger.getInstance().logAdapterLoaded(placement, candidate.getAdId());
          // Call ad loaded callback if there was no other loaded.
          if (firstSelected) {
            listener.onAdLoaded();
          }
        }

        @Override
        public void onLoadFailed(AdapterError error) {
          if (error == AdapterError.NO_FILL) {
            // After a NO_FILL, every candidate loaded after this one gets fallback turned off.
            allowFallback = false;
          }
          MediationLogger.getInstance().logAdapterFailed(placement, candidate.getAdId(), error);
          // go on with next config.
          loadNext();
        }

        @Override
        public void onOpened() {
          MediationLogger.getInstance().logAdapterOpened(placement, candidate.getAdId());
          listener.onPresented();
        }

        @Override
        public void onOpenFailed(AdapterError error) {
          MediationLogger.getInstance().logAdapterOpenFailed(placement, candidate.getAdId(),
              error);
          // A failed open ends the whole request and clears the queue, so no other candidate is
          // tried; the app's listener is not told.
          cleanUp();
        }

        @Override
        public void onShowTimeout() {
          MediationLogger.getInstance().logShowTimeout(placement, candidate.getAdId());
        }

        @Override
        public void onClosed() {
          MediationLogger.getInstance().logDismissed(placement);
          cleanUp();
          listener.onDismissed(clicked);
        }

        @Override
        public void onClicked() {
          // Remembered so onDismissed can report whether this ad was clicked.
          clicked = true;
          MediationLogger.getInstance().logClicked(placement);
          listener.onClick();
        }
      });
      queue.add(mediatedInterstitial);
      mediatedInterstitial.load(allowFallback);
      return;
    }
  }

  /**
   * Method belongs to the API and is called by the owner of this interstitial
   * <p/>
   * shows a possible loaded ad
   */
  public boolean show() {
    // Returns false once cleanUp has run.
    if (shown) {
      return false;
    }
    // takeSelected hands out the selected ad at most once and destroys the other candidates, so a
    // second call gets null.
    MediatedInterstitial mediatedInterstitial = queue.takeSelected();
    if (mediatedInterstitial != null) {
      // This is false if the wrapper is not LOADED or its adapter refused to show; only a
      // successful open is logged as shown.
      boolean opened = mediatedInterstitial.show();
      if (opened) {
        MediationLogger.getInstance().logShown(placement);
      }
      return opened;
    }
    return false;
  }

  /**
   * Marks the interstitial as done and releases its resources.
   */
  private void cleanUp() {
    // Posted to the main thread, so shown becomes true only when this runs, not when cleanUp
    // returns. The shown check means that repeated calls (from close, open failure, no-fill or
    // activity destruction) do the work once.
    ThreadUtil.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (shown) {
          return;
        }
        shown = true;
        // Clean up the queue.
        queue.clear();
        ActivityLifecycleWatcher.unregister(lifecycleCallbacks);
      }
    });
  }

  /**
   * Called when no candidate could be loaded.
   */
  private void onNoFill() {
    MediationLogger.getInstance().logNoFill(placement);
    cleanUp();
    listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
  }

}
