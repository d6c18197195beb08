/*
 * Runnable that shows the alert dialog for its activity and does nothing if the activity is
 * finishing by the time it runs.
 */
package com.appbrain.ads;

import android.app.Activity;

import com.appbrain.proto.AlertInfo;
import com.appbrain.util.ThreadUtil;

public final class AlertDialogTask implements Runnable {
  private final Activity activity;
  private final AlertInfo alert;

  public AlertDialogTask(Activity activity, AlertInfo alert) {
    this.activity = activity;
    this.alert = alert;
  }

  @Override
  public final void run() {
    if (ThreadUtil.isFinishing(activity)) {
      return;
    }
    AlertDialogHelper.showDialog(activity, alert);
  }
}
