/*
 * Reports activity starts as ACTIVITY_STARTED comeback events. onActivityStarted queues a dispatch
 * on the Storage executor only when neither this start nor the previous one counted as foreground
 * by InterstitialLauncher.isForeground, then stores the new flag. ActivityMatcher keeps events
 * whose foreground flag equals its own and whose class pattern matches the activity's class name;
 * ForegroundStartTask dispatches with a foreground matcher.
 */
package com.appbrain.ads;

import android.app.Activity;

import com.appbrain.proto.ComebackEvent;
import com.appbrain.util.Storage;

public final class ActivityTracker {
  public boolean inForeground;

  public final void onActivityStarted(final Activity activity) {
    boolean foreground = InterstitialLauncher.isForeground(activity);
    if (!foreground && !inForeground) {
      Storage.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          EventDispatcher.getInstance().dispatch(
              activity,
              ComebackEvent.ComebackType.ACTIVITY_STARTED,
              new ActivityMatcher(activity, false));
        }
      });
    }
    // Set after the check so the next start is compared with this one; two non-foreground starts
    // in a row both dispatch.
    inForeground = foreground;
  }

  public static final class ActivityMatcher implements EventDispatcher.EventFilter {
    public final String activityClassName;
    public final boolean foreground;

    public ActivityMatcher(Activity activity, boolean foreground) {
      activityClassName = activity.getClass().getName();
      this.foreground = foreground;
    }

    @Override
    public boolean matches(ComebackEvent comebackEvent) {
      if (foreground != comebackEvent.getActivityStartedParams().getForeground()) {
        return false;
      }
      // String.matches needs the whole class name to match, so a pattern of com.example.Main
      // rejects com.example.MainActivity.
      return activityClassName.matches(
          comebackEvent.getActivityStartedParams().getActivityClassPattern());
    }
  }

  public static final class ForegroundStartTask implements Runnable {
    public final Activity activity;
    public final ActivityTracker tracker;

    public ForegroundStartTask(ActivityTracker tracker, Activity activity) {
      this.tracker = tracker;
      this.activity = activity;
    }

    @Override
    public final void run() {
      EventDispatcher.getInstance().dispatch(
          activity,
          ComebackEvent.ComebackType.ACTIVITY_STARTED,
          new ActivityTracker.ActivityMatcher(activity, true));
    }
  }
}
