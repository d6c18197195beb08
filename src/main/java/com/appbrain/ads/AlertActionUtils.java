package com.appbrain.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.appbrain.AdOptions;
import com.appbrain.proto.Messages.AdSourceType;
import com.appbrain.proto.Messages.AppAlert;
import com.appbrain.util.AppContext;

public abstract class AlertActionUtils {

  private AlertActionUtils() {
  }

  /**
   * Falls back to the platform's localized OK string when the alert's button text is null or
   * empty.
   */
  public static String getButtonText(Context context, AppAlert data) {
    if (!TextUtils.isEmpty(data.getButtonText())) {
      return data.getButtonText();
    }
    return context.getString(android.R.string.ok);
  }

  public static void startIntent(Activity activity, Intent i) {
    // Without an Activity the launch comes from a non-Activity context, which Android only allows
    // with FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags already set.
    if (activity == null) {
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    AppContext.from(activity).startActivity(i);
  }

  /**
   * Performs the given alert action, using the Activity if one is given.
   */
  @SuppressWarnings("deprecation")
  public static void performAction(Activity activity, String action,
      AppAlert.ActionType actionType) {
    if (TextUtils.isEmpty(action)) {
      return;
    }
    // Sent once per non-empty action, before dispatch, so it is counted even when the class lookup
    // or URL launch below fails.
    ConversionReporter.getInstance().sendConversionEvent("app_alert_action", 1);
    if (action.startsWith("offerwall://")) {
      AdOptions options = new AdOptions();
      options.setAnalyticsString(actionType.name());
      InterstitialLauncher.show(activity,
          new InterstitialLauncher.Request(new AdRequest2(options), AdSourceType.APP_ALERT));
      return;
    }
    Context context = AppContext.from(activity);
    if (action.startsWith("activity://")) {
      Class<?> activityClass = null;
      try {
        activityClass = Class.forName(action.substring(11));
      } catch (ClassNotFoundException e2) {
        // Invalid class name.
        e2.printStackTrace();
        return;
      }
      Intent intent = new Intent(context, activityClass);
      startIntent(activity, intent);
    } else {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action));
        startIntent(activity, intent);
        return;
      } catch (ActivityNotFoundException e) {
        Toast.makeText(context, "Couldn't open URL", Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Shows a dialog fragment.
   */
  @SuppressLint("CommitTransaction")
  public static void showDialog(FragmentManager fm, DialogFragment fragment, String tag) {
    FragmentTransaction t = fm.beginTransaction();
    t.add(fragment, tag);
    try {
      // Allowing state loss lets the dialog be added after the Activity saved its state; if the
      // commit still throws, the dialog is simply not shown.
      t.commitAllowingStateLoss();
    } catch (IllegalStateException e) {
      // Ignored.
    }
  }
}
