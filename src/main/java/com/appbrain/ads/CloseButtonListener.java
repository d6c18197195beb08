/*
 * Closes every showing alert slider when the × button is tapped, reporting the dismissal as not a
 * click.
 */
package com.appbrain.ads;

import android.view.View;

import com.appbrain.proto.Messages.AppAlert;

public final class CloseButtonListener implements View.OnClickListener {

  public final AppAlert alert;

  public CloseButtonListener(AppAlert alert) {
    this.alert = alert;
  }

  @Override
  public final void onClick(View v) {
    AlertSliderManager.dismissAll(alert, false);
  }
}
