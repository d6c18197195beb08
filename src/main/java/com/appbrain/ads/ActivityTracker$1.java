package com.appbrain.ads;

import android.app.Activity;

import com.appbrain.proto.ComebackEvent;

public final class ActivityTracker$1 implements Runnable {
  public final Activity activity;
  public final ActivityTracker tracker;

  /**
   * Dispatches ACTIVITY_STARTED with a matcher for foreground events of this activity.
   */
  public ActivityTracker$1(ActivityTracker tracker, Activity activity) {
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
