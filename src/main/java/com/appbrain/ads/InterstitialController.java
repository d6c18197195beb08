package com.appbrain.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.appbrain.AdId;
import com.appbrain.InterstitialListener;
import com.appbrain.adview.AdIdBlacklist;
import com.appbrain.proto.ComebackEvent.NumericValue;
import com.appbrain.proto.ShowParams;
import com.appbrain.util.AndroidUtils;
import com.appbrain.util.Checks;

/** Controller for a single AppBrain interstitial ad. */
public class InterstitialController {
  /**
   * Backoffs are static, so every controller shares them, keyed by the ad id key of its current
   * ad.
   */
  public static final BackoffTracker noFillBackoff = new BackoffTracker();
  public static final BackoffTracker loadBackoff = new BackoffTracker();

  /**
   * Delayed preloads are posted on the main looper, so scheduledPreloadTask runs on the UI thread
   * whatever thread called preload().
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final Runnable scheduledPreloadTask = new Runnable() {
    @Override
    public void run() {
      onScheduledPreload();
    }
  };

  /** The request to be filled. */
  public final AdRequest2 initialAd;
  /** The current ad we're trying/showing. */
  public AdRequest2 currentAd;
  public final Runnable onFinished;
  public final InterstitialListener outerListener;
  public final boolean preloadEnabled;

  public enum State {
    CLOSED,
    PRELOADING,
    PRELOADED,
    PRELOAD_SCHEDULED,
    SHOWING,
    SHOWING_WITHOUT_PRELOAD,
    SHOWING_WITH_PENDING_PRELOAD
  }

  /**
   * Starts CLOSED; setState is the single writer and always cancels any scheduled preload first.
   */
  public State state = State.CLOSED;
  public Activity activity;
  public long lastPreloadTime;
  /**
   * Stays true once set, so onInterstitialDismissed can re-preload after a show that skipped
   * preloading.
   */
  public boolean preloadRequested;
  public com.appbrain.adview.InterstitialController mediatedAd;
  public InterstitialListener wrappedListener;
  public final NumericValue config;

  /**
   * Creates a new interstitial controller.
   *
   * @param config Configuration determining when interstitials may be loaded.
   * @param onFinished Runnable called once an ad is dismissed or could not be shown.
   * @param listener Listener to notify of interstitial actions.
   * @param preloadEnabled If false, this controller will not use mediated interstitials.
   */
  public InterstitialController(AdRequest2 ad, NumericValue config, InterstitialListener listener,
      Runnable onFinished, boolean preloadEnabled) {
    this.initialAd = ad;
    this.currentAd = ad;
    this.config = config;
    this.onFinished = onFinished;
    this.outerListener = listener;
    this.preloadEnabled = preloadEnabled;
  }

  /**
   * Initiates the load of an interstitial, unless another one is already loaded or loading. While a
   * backoff is active, the load is scheduled for later. If an interstitial is showing, the preload
   * is scheduled for when it is closed.
   */
  public void preload() {
    // Recorded before the state checks, so even an ignored call marks the builder as preloading.
    preloadRequested = true;
    if (state == State.PRELOADING || state == State.PRELOADED) {
      Log.println(Log.WARN, "AppBrain", "Interstitial already preloaded, ignoring preload");
      return;
    }
    if (state == State.PRELOAD_SCHEDULED) {
      Log.println(Log.WARN, "AppBrain", "Interstitial already preloaded, ignoring preload");
      return;
    }
    if (state == State.SHOWING_WITH_PENDING_PRELOAD) {
      Log.println(Log.WARN, "AppBrain", "Interstitial already preloaded, ignoring preload");
      return;
    }
    // While showing, the request is deferred; onInterstitialDismissed calls preload() again from
    // SHOWING_WITH_PENDING_PRELOAD.
    if (state == State.SHOWING || state == State.SHOWING_WITHOUT_PRELOAD) {
      Log.println(Log.INFO, "AppBrain",
          "Interstitial is showing, preload is scheduled for when interstitial is closed.");
      setState(State.SHOWING_WITH_PENDING_PRELOAD);
      return;
    }
    // Check if we should delay the preload - because we fetched recently, or due to backoff.
    long delay = getPreloadDelay();
    String reason = null;
    // The delay is the larger of the two backoffs, so a load waits for both to expire.
    if (delay > 0) {
      Log.println(Log.INFO, "AppBrain", "Scheduling preload in " + delay / 1000.0 + " sec.");
      setState(State.PRELOAD_SCHEDULED);
      mainHandler.postDelayed(scheduledPreloadTask, delay);
      return;
    }
    lastPreloadTime = System.currentTimeMillis();

    // The id comes from currentAd before it is reset to initialAd, since currentAd may carry extra
    // params added earlier.
    AdId allowedAdId = AdRequest2.toAdId(currentAd.getAdIdKey());
    currentAd = initialAd;

    // Blacklisted ids go through mediation only when preloading is enabled; otherwise the direct
    // path below is used.
    if (preloadEnabled && AdIdBlacklist.getInstance().isBlacklisted(allowedAdId)) {
      // Load the ad through mediation.
      setState(State.PRELOADING);
      // A new listener is created before fetching, so callbacks from an earlier mediated ad are
      // ignored by identity.
      resetListener();
      mediatedAd =
          com.appbrain.adview.InterstitialController.create(activity, allowedAdId, wrappedListener);
      mediatedAd.fetch();
      return;
    }

    preloadWithReason(reason);
  }

  /** Binds the activity of the given context and preloads the interstitial. */
  public synchronized void preloadFor(Context context) {
    bindActivity(context);
    preload();
  }

  /**
   * Any state change cancels a pending scheduled preload, so only PRELOAD_SCHEDULED keeps the task
   * alive.
   */
  public void setState(State newState) {
    mainHandler.removeCallbacks(scheduledPreloadTask);
    this.state = newState;
  }

  /**
   * Attempts to show the currently preloaded interstitial ad.
   *
   * @param offerConfig Configuration determining when to show interstitials. If null,
   *     we do not enforce any show policy settings.
   * @param showParams The show parameters to use to show this ad.
   * @return true if the interstitial was actually shown.
   */
  public synchronized boolean show(Context context, NumericValue offerConfig, double scale,
      final ShowParams showParams) {
    bindActivity(context);
    boolean shown = false;
    String error = null;
    if (state == State.PRELOADING || state == State.PRELOAD_SCHEDULED) {
      error = "Interstitial is still preloading.";
    } else if (isShowing()) {
      error = "Interstitial is already showing.";
    } else {
      // Backoff applies to shows too: a pending delay fails the show with a message rather than
      // loading.
      long delay = getPreloadDelay();
      if (delay > 0) {
        error = "Interstitial will be ready again in " + delay / 1000.0 + " sec.";
      } else {
        boolean isPreloaded = state == State.PRELOADED;
        boolean loaded = isPreloaded;
        if (!isPreloaded) {
          Log.println(Log.INFO, "AppBrain", "Interstitial is not yet preloaded. Preloading now.");
          currentAd = initialAd;
          // Zeroing lastPreloadTime means canShowOffer will store 0 as the last interstitial load
          // time for this unpreloaded show.
          lastPreloadTime = 0;
          loaded = preloadWithReason("not_preloaded");
        }
        if (loaded) {
          Checks.isTrue(wrappedListener != null, "Wrapped listener should always be initialized");
          // Show the interstitial if it's allowed, or if it's mediated.
          if (mediatedAd != null || ShowPolicy.getInstance().canShowOffer(offerConfig,
              lastPreloadTime)) {
            setState(isPreloaded ? State.SHOWING : State.SHOWING_WITHOUT_PRELOAD);
            // Fields are copied into locals so the UI-thread launch uses the values from this
            // call, not later ones.
            final Activity activity = this.activity;
            final boolean hasOfferConfig = offerConfig != null;
            final AdRequest2 currentAd = this.currentAd;
            final InterstitialListener wrappedListener = this.wrappedListener;
            final com.appbrain.adview.InterstitialController mediatedAd = this.mediatedAd;
            AndroidUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                InterstitialLauncher.show(activity, hasOfferConfig, currentAd, wrappedListener,
                    mediatedAd, scale, showParams);
              }
            });
            shown = true;
          }
        }
      }
    }
    if (error != null) {
      Log.println(Log.INFO, "AppBrain", error);
    }
    // Every failed show still runs onFinished, so callers are always told the attempt ended.
    if (!shown) {
      runFinishedCallback();
    }
    return shown;
  }

  public synchronized boolean onInterstitialLoaded(InterstitialListener listener) {
    // Callbacks from any listener but the current one are stale ads and are dropped.
    if (listener != wrappedListener) {
      // Ignore previous ads
      return false;
    }
    if (state != State.PRELOADING) {
      Checks.fail("Unexpected state in onInterstitialLoaded: " + state);
      return false;
    }
    Checks.isTrue(mediatedAd != null,
        "wrappedListener.onAdLoaded() should only be called when mediating");
    loadBackoff.onSuccess(currentAd.getAdIdKey());
    setState(State.PRELOADED);
    return true;
  }

  /**
   * Direct (non-mediated) load: no network fetch here, the policy check alone decides fill.
   * Returns false on no fill.
   */
  public boolean preloadWithReason(String reason) {
    if (!ShowPolicy.getInstance().canShowInterstitial(config)) {
      notifyNoFill();
      return false;
    }
    setState(State.PRELOADED);
    // Reset the listener before notifying onAdLoaded.
    resetListener();
    if (!TextUtils.isEmpty(reason)) {
      // The reason is appended at most once; e.g. extra params "a=1" with reason "not_preloaded"
      // become "a=1&not_preloaded".
      if (currentAd.getExtraParams() == null || !currentAd.getExtraParams().contains(reason)) {
        String extraParams;
        if (!TextUtils.isEmpty(currentAd.getExtraParams())) {
          extraParams = currentAd.getExtraParams() + "&" + reason;
        } else {
          extraParams = reason;
        }
        currentAd = new AdRequest2(currentAd, extraParams);
      }
    }
    noFillBackoff.onSuccess(currentAd.getAdIdKey());
    if (outerListener != null) {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          outerListener.onAdLoaded();
        }
      });
    }
    return true;
  }

  public synchronized void onScheduledPreload() {
    if (state != State.PRELOAD_SCHEDULED) {
      Checks.fail("Unexpected state in onScheduledPreload: " + state);
      return;
    }
    // Reset to CLOSED first, otherwise preload() would see PRELOAD_SCHEDULED and ignore itself.
    setState(State.CLOSED);
    preload();
  }

  public void bindActivity(Context context) {
    Activity newActivity = AndroidUtils.getActivity(context);
    // A controller is bound to one activity; a different one trips the check but is still rebound.
    Checks.isTrue(activity == null || activity == newActivity, "InterstitialBuilder used with multiple activities");
    activity = newActivity;
  }

  public synchronized boolean onInterstitialFailedToLoad(InterstitialListener listener) {
    if (listener != wrappedListener) {
      // Ignore previous ads
      return false;
    }
    // A load failure during a show is treated as a dismissal so the state returns to CLOSED.
    if (isShowing()) {
      Log.println(Log.WARN, "AppBrain", "Interstitial loading error while showing");
      return onInterstitialDismissed(listener);
    }
    if (state != State.PRELOADING) {
      Checks.fail("Unexpected state in onInterstitialFailedToLoad: " + state);
      return false;
    }
    Checks.isTrue(
        mediatedAd != null,
        "wrappedListener.onAdFailedToLoad() should only be called when mediating");
    loadBackoff.onFailure(currentAd.getAdIdKey());
    setState(State.CLOSED);
    return true;
  }

  public long getPreloadDelay() {
    return Math.max(noFillBackoff.getDelay(currentAd.getAdIdKey()),
        loadBackoff.getDelay(currentAd.getAdIdKey()));
  }

  public synchronized boolean onInterstitialPresented(InterstitialListener listener) {
    if (listener != wrappedListener) {
      // Ignore previous ads
      return false;
    }
    return Checks.isTrue(isShowing(), "Unexpected state in onInterstitialPresented: " + state);
  }

  public void notifyNoFill() {
    setState(State.CLOSED);
    // Reset the listener before notifying it.
    resetListener();
    noFillBackoff.onFailure(currentAd.getAdIdKey());
    if (outerListener != null) {
      AndroidUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          outerListener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL);
        }
      });
    }
  }

  public synchronized boolean onInterstitialClick(InterstitialListener listener) {
    if (listener != wrappedListener) {
      // Ignore previous ads
      return false;
    }
    return Checks.isTrue(isShowing(), "Unexpected state in onInterstitialClick: " + state);
  }

  public boolean isShowing() {
    return state == State.SHOWING || state == State.SHOWING_WITHOUT_PRELOAD
        || state == State.SHOWING_WITH_PENDING_PRELOAD;
  }

  public synchronized boolean onInterstitialDismissed(InterstitialListener listener) {
    if (listener != wrappedListener) {
      // Ignore previous ads
      return false;
    }
    // The state is cleared before preloading so preload() starts from CLOSED.
    if (!isShowing()) {
      Checks.fail("Unexpected state in onInterstitialDismissed: " + state);
      return false;
    }
    State oldState = state;
    setState(State.CLOSED);
    if (oldState == State.SHOWING_WITH_PENDING_PRELOAD) {
      preload();
    } else if (oldState == State.SHOWING_WITHOUT_PRELOAD && preloadRequested) {
      Log.println(Log.WARN, "AppBrain",
          "Preloaded InterstitialBuilder is being reused unpreloaded, forcing preload now.");
      preload();
    }
    return true;
  }
  
  /** Creates a wrapped listener to be notified of the various callbacks of this controller. */
  public void resetListener() {
    wrappedListener = new InterstitialListener() {
      @Override
      public void onAdLoaded() {
        if (onInterstitialLoaded(this)) {
          if (outerListener != null) {
            outerListener.onAdLoaded();
          }
        }
      }

      @Override
      public void onAdFailedToLoad(InterstitialError error) {
        if (onInterstitialFailedToLoad(this)) {
          if (outerListener != null) {
            outerListener.onAdFailedToLoad(error);
          }
        }
      }

      @Override
      public void onPresented() {
        if (onInterstitialPresented(this)) {
          if (outerListener != null) {
            outerListener.onPresented();
          }
        }
      }

      @Override
      public void onClick() {
        if (onInterstitialClick(this)) {
          if (outerListener != null) {
            outerListener.onClick();
          }
        }
      }

      @Override
      public void onDismissed(boolean clicked) {
        if (onInterstitialDismissed(this)) {
          if (outerListener != null) {
            outerListener.onDismissed(clicked);
          }
          // onFinished runs only after a dismissal accepted by this controller.
          runFinishedCallback();
        }
      }
    };
    if (mediatedAd != null) {
      mediatedAd.cleanUp();
      mediatedAd = null;
    }
  }

  public void runFinishedCallback() {
    if (onFinished != null) {
      AndroidUtils.runOnUiThread(onFinished);
    }
  }
}
