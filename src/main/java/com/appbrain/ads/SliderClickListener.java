/*
 * Handles a tap on an alert slider's body: it removes every slider and reports the dismissal as a
 * click, then runs the alert's action with the stored Activity.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.view.View;

import com.appbrain.proto.Messages.AppAlert;

public final class SliderClickListener implements View.OnClickListener {

  public final AppAlert alert;
  public final Activity activity;

  public SliderClickListener(AppAlert alert, Activity activity) {
    this.alert = alert;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    AlertSliderManager.dismissAll(alert, true);
    AlertActionUtils.performAction(
        activity, alert.getAction(), alert.getActionType());
  }
}
