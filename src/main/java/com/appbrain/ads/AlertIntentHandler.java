package com.appbrain.ads;

import android.content.Intent;

import com.appbrain.message.MessageParseException;
import com.appbrain.proto.AlertInfo;
import com.appbrain.util.ThreadUtil;

/**
 * Helper class to handle an alert intent.
 */
public abstract class AlertIntentHandler {

  /**
   * Handles the alert carried by the intent, if any.
   *
   * @return true if the intent carried a valid alert.
   */
  public static boolean handleAlertIntent(Intent intent) {
    if (!intent.hasExtra("appbrain.internal.AppAlertNotificationManager.Alert")) {
      return false;
    }
    final AlertInfo alert;
    try {
      // An extra that is present but cannot be parsed still returns false, so the caller can
      // handle the intent another way.
      alert = AlertInfo.parseFrom(
          intent.getByteArrayExtra("appbrain.internal.AppAlertNotificationManager.Alert"));
    } catch (MessageParseException ex) {
      return false;
    }
    ThreadUtil.postOnUiThread(new Runnable() {
      @Override
      public void run() {
        AlertTracker.record(alert, true);
        // No activity is available here, so the action is performed with a null activity.
        AlertActionUtils.performAction(null, alert.getTarget(), alert.getExtra());
      }
    });
    return true;
  }
}
