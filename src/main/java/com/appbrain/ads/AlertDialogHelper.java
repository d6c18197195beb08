/*
 * Shows an AlertInfo as an alert dialog held in a DialogFragment, so the activity's
 * FragmentManager manages the dialog. showDialog flushes pending fragment transactions and returns
 * early if a fragment with the alert's id-based tag already exists; otherwise it puts the
 * serialized alert into the new fragment's arguments. The fragment rebuilds the alert from those
 * bytes in onCreateDialog and gives it one or two buttons. It reports button clicks and cancels to
 * AlertTracker, and dismisses itself on resume when AlertTracker says the alert should no longer
 * show.
 */
package com.appbrain.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.appbrain.message.MessageParseException;
import com.appbrain.proto.AlertInfo;
import com.appbrain.util.Logger;

/**
 * Helper class to manage alert dialogs.
 */
public abstract class AlertDialogHelper {

  /**
   * Fragment class to show the alert dialog.
   */
  public static final class AlertFragment extends DialogFragment {
    /**
     * Set from the arguments in onCreateDialog; onCancel and onResume read it afterwards.
     */
    public AlertInfo alert;

    public static void showAlert(FragmentManager fm, AlertInfo alert) {
      Bundle args = new Bundle();
      // The alert is stored as bytes in the arguments Bundle, which the framework keeps when it
      // recreates the fragment, so onCreateDialog can always parse it again.
      args.putByteArray(
          "Alert",
          alert.toByteArray());
      AlertFragment fragment = new AlertFragment();
      fragment.setArguments(args);
      // This is the same tag showDialog looks up, so a second request for the same alert id is
      // ignored while this fragment exists.
      AlertActionUtils.showDialog(fm, fragment, getDialogTag(alert));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
      super.onCancel(dialog);
      // Track as dismissed.
      AlertTracker.record(alert, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      try {
        alert = AlertInfo.parseFrom(
            getArguments().getByteArray("Alert"));
      } catch (MessageParseException ex) {
      }
      Activity activity = getActivity();
      AlertInfo currentAlert = alert;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage(currentAlert.getMessage());
      // A two-button alert gets a negative button and a positive button that runs the alert's
      // action. The negative button falls back to the platform Cancel text when the alert has no
      // negative text. A one-button alert gets a single neutral button that only records the
      // close.
      if (currentAlert.hasTwoButtons()) {
        builder.setNegativeButton(
            !TextUtils.isEmpty(currentAlert.getNegativeText()) ? currentAlert.getNegativeText()
                : activity.getString(android.R.string.cancel),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                AlertTracker.record(currentAlert, false);
              }
            });
        builder.setPositiveButton(AlertActionUtils.getButtonText(activity, currentAlert),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The alert is recorded as true before its target action runs.
                AlertTracker.record(currentAlert, true);
                AlertActionUtils.performAction(activity, currentAlert.getTarget(), currentAlert.getExtra());
              }
            });
      } else {
        builder.setNeutralButton(AlertActionUtils.getButtonText(activity, currentAlert),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Track as closed.
                AlertTracker.record(currentAlert, false);
              }
            });
      }
      return builder.create();
    }

    @Override
    public void onResume() {
      super.onResume();
      // Just dismiss immediately if now the alert shouldn't be shown.
      if (!AlertTracker.shouldShow(alert)) {
        dismiss();
      }
    }
  }

  /**
   * Shows a dialog with the corresponding alert.
   */
  public static void showDialog(Activity activity, AlertInfo alert) {
    FragmentManager fm = activity.getFragmentManager();
    try {
      // Flushing makes a fragment added by an earlier, still-queued call visible to
      // findFragmentByTag below; if flushing throws, the exception is logged and no dialog is
      // shown.
      fm.executePendingTransactions();
    } catch (RuntimeException e) {
      Logger.logException("appalertdialog executept", e);
      return;
    }
    if (fm.findFragmentByTag(buildDialogTag(alert)) != null) {
      return;
    }
    AlertFragment.showAlert(fm, alert);
  }

  public static String getDialogTag(AlertInfo alert) {
    return buildDialogTag(alert);
  }

  public static String buildDialogTag(AlertInfo alert) {
    // For example, an alert id of 42 gives the fixed prefix with "42" appended.
    return "appbrain.internal.AppAlertDialogManager" + alert.getId();
  }
}
