package com.appbrain.ads;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.appbrain.AdId;
import com.appbrain.KeepClass;
import com.appbrain.proto.ConfigRequest;
import com.appbrain.proto.EventBatch;
import com.appbrain.proto.OfferList;
import com.appbrain.util.AsyncTasks;
import com.appbrain.util.Logger;
import com.appbrain.util.Strings;
import com.appbrain.util.ThreadUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * Bridge from the Javascript API in the WebView to the rest.
 */
public class OfferWebBridge implements KeepClass {
  public final Activity activity;
  public final OfferWallListener listener;
  // Data to send to the server for impressions. We concurrently accumulate
  // additional data into this, and at the end we build and send it.
  public final EventBatch.EventBatchBuilder impressionData = EventBatch.newBuilder();
  public volatile ImpressionState state = ImpressionState.STARTING;
  public ImpressionParams impressionParams = null;
  public long shownTime;
  public long startTime;
  public final boolean trackImpressions;
  public final AdId adId;

  public enum ImpressionState {
    // State when the offer wall was just created but is not yet shown.
    STARTING,
    // State when the list is shown already, but the impression is not yet sent.
    SHOWN,
    // State when the impression was already sent.
    IMPRESSION_SENT,
    // State when nothing should be tracked.
    NO_TRACKING,
  }

  /**
   * Helper class containing info from the impression request.
   */
  public static class ImpressionParams {
    // Set to false when the impression data could not be decoded.
    public boolean available = true;
    // List of offer names.
    public List<String> offerNames = new ArrayList<String>();
    // List of offer IDs.
    public List<String> offerIds = new ArrayList<String>();
    // Number of click entries.
    public int clickCount;
  }

  /**
   * Listener interface for events that happen in the offer wall.
   */
  public interface OfferWallListener {
    /**
     * Called when the offer wall is shown.
     */
    void onShowOfferWall();

    /**
     * Called when the user clicked an app in the app wall.
     */
    void onClick();

    /**
     * Called when the user closed the app wall.
     */
    void onClose();

  }

  public OfferWebBridge(Activity activity,
      boolean trackImpressions, OfferWallListener listener, AdId adId) {
    this.activity = activity;
    this.listener = listener;
    this.trackImpressions = trackImpressions;
    this.adId = adId;
    startTime = SystemClock.elapsedRealtime();
  }

  public static ImpressionParams storeImpressionParams(OfferWebBridge bridge, ImpressionParams params) {
    bridge.impressionParams = params;
    return params;
  }

  public static OfferList decodeImpressionData(String encodedImpressionData) {
    return decodeImpData(encodedImpressionData);
  }

  public static EventBatch.EventBatchBuilder getImpressionDataBuilder(OfferWebBridge bridge) {
    return bridge.impressionData;
  }

  public static boolean isTrackingAllowed(OfferWebBridge bridge) {
    return bridge.canTrack();
  }

  public static OfferWallListener getListener(OfferWebBridge bridge) {
    return bridge.listener;
  }

  public static Activity getActivity(OfferWebBridge bridge) {
    return bridge.activity;
  }

  /**
   * @return whether the impression can be tracked.
   */
  private boolean canTrack() {
    return state != ImpressionState.NO_TRACKING && impressionData.hasLabel()
        // Don't track if decoding failed or nothing should be sent
        && !"error".equals(impressionData.getLabel()) && !"nosend".equals(impressionData.getLabel());
  }

  /**
   * Sends the impression information once, if tracking is allowed.
   */
  public final void sendImpression() {
    // Until getShowableOffers moves the state on from STARTING, nothing is sent, because the offer
    // list has not been shown yet.
    if (state == ImpressionState.STARTING) {
      return;
    }
    // The check and the move to IMPRESSION_SENT are done under one lock, so the impression is sent
    // at most once even when the UI thread and a background thread both call this.
    synchronized (this) {
      // Check if we already sent the impression
      boolean canSend = canTrack();
      if (!canSend || state == ImpressionState.IMPRESSION_SENT) {
        return;
      }
      state = ImpressionState.IMPRESSION_SENT;
    }
    if (trackImpressions) {
      // -1 means no show time was recorded, because shownTime is only set once getShowableOffers
      // returns.
      long time = -1;
      if (shownTime > 0) {
        time = SystemClock.elapsedRealtime() - shownTime;
      }
      impressionData.setTime(time);
    }
    // The batch is built on the calling thread. Later changes to impressionData do not reach this
    // request.
    final EventBatch impression = (EventBatch) impressionData.build();
    new AsyncTasks() {
      @Override
      public final Object doInBackground() {
        return sendImpressionData();
      }

      @Override
      public final void onPostExecute(Object result) {
        ConfigRequest response = (ConfigRequest) result;
        // A null response means the request failed or returned nothing, and the current
        // preferences are kept.
        if (response != null && response.hasConfig()) {
          Preferences.Holder.getInstance().applyConfig(response.getConfig());
        }
      }

      public final ConfigRequest sendImpressionData() {
        try {
          return ServerRequester.getInstance().fetchAdInfo(impression);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }.execute(new Void[0]);
  }

  @JavascriptInterface
  public int getSdkVersion() {
    // This doesn't need to be synchronized.
    return 200;
  }

  /**
   * Called by JS when an offer is clicked.
   */
  @JavascriptInterface
  public void appClicked(
      final String url, final String rawName, final String rawId, final String packageName,
      final int index) {

    ThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
      // Click tracking and flushing the preferences only happen when the impression can be
      // tracked. The listener and the browser launch run in every case.
      boolean willShowAds = isTrackingAllowed(OfferWebBridge.this);
      if (willShowAds) {
        sendImpression();
        ClickTracker.getInstance().track(rawName, rawId, packageName);
        Preferences.Holder.getInstance();
        Preferences.flushSave();
      }
      getListener(OfferWebBridge.this).onClick();

      BrowserLauncher.LaunchParams launchParams = new BrowserLauncher.LaunchParams(
              willShowAds, rawName, rawId, packageName, index);
      BrowserLauncher.launch(getActivity(OfferWebBridge.this), url, launchParams);
    }});
  }

  /**
   * Called by JS when the offer wall is closed.
   */
  @JavascriptInterface
  public void close() {
    ThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
      getImpressionDataBuilder(OfferWebBridge.this).setEnabled();
      getListener(OfferWebBridge.this).onClose();
    }});
  }

  /**
   * Opens a URL in a web browser.
   */
  @JavascriptInterface
  public boolean openInBrowser(String url) {
    // The inverted result of BrowserLauncher.open is what gets returned to the Javascript caller.
    return !BrowserLauncher.open(activity, Uri.parse(url));
  }

  /**
   * Returns the ad id as a string, or an empty string if there is none.
   */
  @JavascriptInterface
  public String getAdIdString() {
    return adId == null ? "" : adId.toString();
  }

  /**
   * Returns the data to be shown as a JSON string.
   */
  @JavascriptInterface
  public String getShowableOffers() {
    // Only the first call returns offers. Later calls get "false", so the items are not added to
    // the impression data twice.
    if (state != ImpressionState.STARTING) {
      return "false";
    }
    long startedWaiting = SystemClock.elapsedRealtime();
    synchronized (ImpressionParams.class) {
      // This waits for setImpressionParams to post its data, for at most 2300 ms counted from the
      // first wait. An interrupt does not extend that limit.
      while (impressionParams == null) {
        long waitTime = startedWaiting + 2300 - SystemClock.elapsedRealtime();
        if (waitTime <= 0) {
          break;
        }
        try {
          ImpressionParams.class.wait(waitTime);
        } catch (InterruptedException e) {
          // Keep waiting until the timeout.
        }
      }
    }
    String result = "false";
    // This may still be null after the timeout. In that case the impression is recorded with the
    // single item "ALL".
    ImpressionParams impParams = impressionParams;

    Preferences.Holder.getInstance();
    Preferences.load();

    if (impParams != null && impParams.available) {
      impressionData.addAllItems(impParams.offerNames);
      impressionData.setCode(impParams.clickCount);
      JSONArray idArray = new JSONArray();
      for (String offerId : impParams.offerIds) {
        idArray.put(offerId);
      }
      result = idArray.toString();
    } else {
      impressionData.addItems("ALL");
    }
    shownTime = SystemClock.elapsedRealtime();
    state = ImpressionState.SHOWN;
    // With show-time tracking on, the impression is sent later, for example on a click. Without
    // it, it is sent right away, off the calling thread.
    if (!trackImpressions && canTrack()) {
      // The show time isn't tracked, so the impression can be sent right away.
      AsyncTasks.runInBackground(new Runnable() {
        public void run() {
          sendImpression();
        }
      });
    }
    return result;
  }

  /**
   * Called by JS with the encoded impression data of the offer wall.
   */
  @JavascriptInterface
  public void setImpressionParams(final String encodedImpressionData) {
    long callTime = SystemClock.elapsedRealtime();
    ThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
      // Decoding runs on the UI thread. The waiter in getShowableOffers runs on the Javascript
      // thread and is woken through the ImpressionParams.class monitor.
      OfferList offerList = decodeImpressionData(encodedImpressionData);
      ImpressionParams params = new ImpressionParams();
      if (offerList == null) {
        params.available = false;
        // The "error" label makes canTrack return false, so a batch that failed to decode is never
        // sent.
        OfferWebBridge.getImpressionDataBuilder(OfferWebBridge.this).setLabel("error");
      } else {
        OfferWebBridge.getImpressionDataBuilder(OfferWebBridge.this).setLabel(offerList.getLabel());

        // Click entries are only counted. They are kept out of the names and ids that are shown
        // and tracked.
        for (int i = 0; i < offerList.size(); i++) {
          String name = offerList.getOffer(i);
          if (!Strings.isClickEntry(name)) {
            params.offerNames.add(name);
            params.offerIds.add(offerList.getOfferId(i));
          } else {
            params.clickCount++;
          }
        }
      }
      // The params are stored and the waiter is notified under the same monitor that
      // getShowableOffers waits on, so the wake-up cannot be lost.
      synchronized (ImpressionParams.class) {
        storeImpressionParams(OfferWebBridge.this, params);
        ImpressionParams.class.notifyAll();
      }
    }});
  }

  /**
   * Called by JS with the index of a visible app; the highest index is kept.
   */
  @JavascriptInterface
  public void setVisibleAppIndex(final int appIndex) {
    ThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
      EventBatch.EventBatchBuilder builder = OfferWebBridge.getImpressionDataBuilder(OfferWebBridge.this);
      // The first index is always stored. After that the level only goes up, so it keeps the
      // deepest index seen.
      if (!builder.hasLevel() || appIndex > builder.getLevel()) {
        builder.setLevel(appIndex);
      }
    }});
  }

  /**
   * Called by JS; notifies the listener that the offer wall is shown.
   */
  @JavascriptInterface
  public void showOfferWall() {
    ThreadUtil.runOnUiThread(new Runnable() {
      public void run() {
      OfferWebBridge.getListener(OfferWebBridge.this).onShowOfferWall();
    }});
  }

  public void setNoTracking() {
    state = ImpressionState.NO_TRACKING;
  }

  /**
   * Noop.
   */
  @JavascriptInterface
  public void startDebugLog() {
  }

  /**
   * Noop.
   */
  @JavascriptInterface
  public void debugLog(String message) {
  }

  /**
   * Unpack the serialized impression data and convert it into a proto.
   *
   * @param encodedImpressionData the string representing the impression data.
   */
  private static OfferList decodeImpData(String encodedImpressionData) {
    // This returns null on bad Base64, bad gzip or an unparsable proto, and the caller treats null
    // as a decode failure.
    OfferList offerList = null;
    try {
      // Decode, unzip and parse the offer list
      offerList = OfferList.parseFrom(
          new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encodedImpressionData, Base64.DEFAULT))));
    } catch (IOException e) {
      Logger.log("Error decoding imp data " + e.getMessage());
    } catch (IllegalArgumentException e) {
      // This can occur if we got a broken encoded string
      Logger.log("Error decoding imp data " + e.getMessage());
    }
    return offerList;
  }
}
