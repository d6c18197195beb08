/*
 * Lifecycle callbacks only queue work on one TaskQueue, so the preference reads and writes run in
 * the order the callbacks arrived. The shared state is the set of resumed activities plus a leave
 * timestamp in private preferences, where 0 means none. recordLeave sets the timestamp once the
 * set is empty, and recordResume turns it into the gone time before clearing it.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.os.Bundle;

import com.appbrain.proto.ComebackEvent;
import com.appbrain.util.PrefsReader;
import com.appbrain.util.SharedPrefs;
import com.appbrain.util.TaskQueue;

import java.util.HashSet;
import java.util.Set;

/**
 * Tracks how long the user was away from the app. When the last activity pauses, the time is
 * stored; when an activity resumes, a comeback event is dispatched with the time the user was
 * gone, unless an interstitial is showing.
 */
public final class UserComebackTracker {

  private static final String TIMESTAMP_KEY = "usrcmbtr_timestamp";

  public final TaskQueue handler = new TaskQueue();
  public final Set activities = new HashSet();

  public static void resetTimestamp() {
    Preferences.INSTANCE.load();
    PrefsReader privatePrefs = SharedPrefs.getInstance().getPrivatePrefs();
    // Skips the write when nothing is stored.
    if (privatePrefs.getLong(TIMESTAMP_KEY, 0L) != 0) {
      SharedPrefs.apply(privatePrefs.edit()
          .remove(TIMESTAMP_KEY));
    }
  }

  public static void resetOnFreshStart(Bundle savedInstanceState) {
    // A null bundle means a fresh start rather than a recreation, so any leave time from an
    // earlier session is dropped.
    if (savedInstanceState == null) {
      resetTimestamp();
    }
  }
  
  public static void recordLeave(UserComebackTracker tracker, Activity activity) {
    tracker.activities.remove(activity);
    if (tracker.activities.isEmpty()) {
      Preferences.INSTANCE.load();
      PrefsReader privatePrefs = SharedPrefs.getInstance().getPrivatePrefs();
      // Only store if there is no stored timestamp yet.
      if (privatePrefs.getLong(TIMESTAMP_KEY, 0L) == 0) {
        SharedPrefs.apply(privatePrefs.edit()
            .putLong(TIMESTAMP_KEY, System.currentTimeMillis()));
      }
    }
  }
  
  public static void recordResume(UserComebackTracker tracker, Activity activity, boolean hasInterstitial) {
    Preferences.INSTANCE.load();
    PrefsReader privatePrefs = SharedPrefs.getInstance().getPrivatePrefs();
    long timeGone = 0;
    // Read before resetTimestamp clears it. A stored 1000 and a current time of 9000 give 8000 ms
    // gone. With no stored value the gone time stays 0, which ComebackFilter rejects because it
    // requires at least 5000 ms.
    long timestamp = privatePrefs.getLong(TIMESTAMP_KEY, 0L);
    if (timestamp != 0) {
      timeGone = System.currentTimeMillis() - timestamp;
    }
    tracker.activities.add(activity);
    resetTimestamp();
    if (!hasInterstitial) {
      EventDispatcher.getInstance().dispatch(activity, ComebackEvent.ComebackType.USER_COMEBACK, new ComebackFilter(tracker, timeGone));
    }
  }

  public void onResume(final Activity activity) {
    // Captured when onResume is called, before queuing, not when the task later runs.
    final boolean hasInterstitial = InterstitialLauncher.isInterstitialShowing(activity);
    handler.post(new Runnable() {
      @Override
      public void run() {
        recordResume(UserComebackTracker.this, activity, hasInterstitial);
      }
    });
  }

  public void onCreate(final Activity activity, final Bundle savedInstanceState) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        resetOnFreshStart(savedInstanceState);
      }
    });
  }

  public void onPause(final Activity activity) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        recordLeave(UserComebackTracker.this, activity);
      }
    });
  }
}
