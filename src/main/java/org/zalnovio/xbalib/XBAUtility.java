/*
 * Static helpers shared by the app: Firebase crash and analytics reporting gated by a user
 * setting, number parsing with a fallback, a one-button alert dialog, opening a URL in another app
 * and a device check. isSendingAllowed reads the "sendCrashlogs" flag from the package's
 * "_preferences" file, and both logException and logEvent check it before sending anything. The
 * class is abstract and has only static members, so it is used without instances.
 */
package org.zalnovio.xbalib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public abstract class XBAUtility {

    public static void L(Object... args) {
        for (Object arg : args) {
            Objects.toString(arg);
        }
    }

    public static void logException(Context context, Exception e, String message) {
        if (XBAUtility.isSendingAllowed(context)) {
            // The optional message is logged before the exception is recorded, so it is attached
            // to that report.
            if (message != null) {
                FirebaseCrashlytics.getInstance().log(message);
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void logEvent(Context context, String eventName) {
        if (XBAUtility.isSendingAllowed(context)) {
            // The event is sent with no parameter bundle.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        }
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return (context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE));
    }

    public static boolean isSendingAllowed(Context context) {
        SharedPreferences sharedPreferences = XBAUtility.getDefaultSharedPreferences(context);
        // Defaults to true, so reports are sent until the user turns the setting off.
        return sharedPreferences.getBoolean("sendCrashlogs", true);
    }


    public static float parseFloat(String string, float default_value) {
        float value;
        try {
            // Empty or unparsable text gives the default: "3.5" gives 3.5, while "" and "abc" give
            // default_value. The string must not be null, because isEmpty is called on it outside
            // the catch.
            value = string.isEmpty() ? default_value : Float.parseFloat(string);
        } catch (NumberFormatException e) {
            value = default_value;
        }
        return value;
    }

    public static int parseInt(String string, int default_value) {
        int value;
        try {
            // Values outside int range also fall back: "2147483648" throws NumberFormatException
            // and returns default_value.
            value = string.isEmpty() ? default_value : Integer.parseInt(string);
        } catch (NumberFormatException e) {
            value = default_value;
        }
        return value;
    }

    public static long parseLong(String string, long default_value) {
        long value;
        try {
            // Only whole numbers parse: "1.5" returns default_value.
            value = string.isEmpty() ? default_value : Long.parseLong(string);
        } catch (NumberFormatException e) {
            value = default_value;
        }
        return value;
    }

    public static void showAlert(Activity context, int titleID, int msgID, int iconID) {
        // Nothing is shown once the activity is finishing, since a dialog cannot be attached to
        // it.
        if (!context.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(titleID);
            builder.setMessage(msgID);
            // Passing -1 means no icon.
            if (iconID != -1)
                builder.setIcon(iconID);

            builder.setPositiveButton(android.R.string.ok,
                    (di, i) -> di.dismiss()
            );
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public static void   openURLSafely(Activity activity, String url) {
        Intent openURL = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(url));
        // Any exception, such as no app being able to handle the URL, is ignored, so the caller
        // gets no signal of failure.
        try {
            activity.startActivity(openURL);
        } catch (Exception e) {
            // No problems here...)
        }
    }


    public static boolean isIconBugPresent() {
        // True only on API level 23 devices whose manufacturer string matches the checked name,
        // ignoring case.
        return ((Build.VERSION.SDK_INT == Build.VERSION_CODES.M) && (Build.MANUFACTURER.equalsIgnoreCase("samsung")));
    }
}
