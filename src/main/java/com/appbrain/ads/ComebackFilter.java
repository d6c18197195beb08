package com.appbrain.ads;

import com.appbrain.proto.ComebackEvent;

/**
 * Filter that accepts the comeback event only when the user was away for at least the event's
 * minimum duration, and never for less than five seconds.
 */
public final class ComebackFilter implements EventDispatcher.EventFilter {
  public final UserComebackTracker tracker;
  public final long timeGoneMillis;
  
  public ComebackFilter(UserComebackTracker tracker, long timeGoneMillis) {
    this.tracker = tracker;
    this.timeGoneMillis = timeGoneMillis;
  }

  @Override
  public final boolean matches(ComebackEvent event) {
    long targetTime = event.getUserComebackParams().getMinDurationMillis();
    // The required absence is the event's minimum but never below 5000 ms. For example, a minimum
    // of 2000 requires 5000, and 60000 requires 60000.
    return timeGoneMillis >= Math.max(targetTime, 5000L);
  }
}
