/*
 * Static helpers shared by the app's activities: one-time and confirmation dialogs, a network
 * check, a prefilled feedback mail, the optional custom background image, settings export and
 * import, a point annotation dialog, edge-to-edge padding and PendingIntent flags. Export
 * serializes every default preference as one map into a cache file and hands it to a share chooser
 * through a FileProvider URI. Import reads such a map back through a stream that resolves only a
 * fixed list of classes, then copies the supported typed values into the same preferences.
 */
package org.zalnovio.mubarometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.zalnovio.xbalib.XBAUtility;

abstract public class Utils {
    public static void showWebPageAlert(Activity activity, SharedPreferences prefs)
    {
        // When the activity is finishing no dialog is built and the flag stays unset, so the
        // message appears on a later call instead.
        if (!activity.isFinishing()) {
            boolean isShown = prefs.getBoolean("isWebPageAlertShown", false);
            if (!isShown) {
                // The flag is stored before the dialog is shown, so the message appears at most
                // once per preference store even if the user never taps OK.
                prefs.edit().putBoolean("isWebPageAlertShown", true).apply();
                View content = activity.getLayoutInflater().inflate(R.layout.web_page_message, null);
                TextView text = content.findViewById(R.id.textWebPageMessage);
                text.setText(Html.fromHtml(activity.getString(R.string.web_page_message)));
                // The string resource is parsed as HTML, and LinkMovementMethod makes the links
                // inside it tappable.
                text.setMovementMethod(LinkMovementMethod.getInstance());

                AlertDialog dlg = new AlertDialog.Builder(activity)
                        .setTitle(R.string.web_page_title)
                        .setView(content)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();

                dlg.show();
            }
        }
    }

    public static void askEnableLocation(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.altimeter_message);
        builder.setMessage(R.string.altimeter_enable_location_service);
        builder.setIcon(android.R.drawable.ic_dialog_info);

        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // resolveActivity returns null when no installed activity handles the location
            // settings action; a toast is shown then instead of starting an intent nobody can
            // receive.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "Can't open settings",
                        Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    static public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // With no active network the result is false without querying capabilities.
        if (network == null) return false;

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // Only Wi-Fi, cellular or Ethernet transports count; null capabilities, or a network
        // listing none of these three, yield false.
        return (capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ));
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps, and the body is
     * prefilled with the device header from feedbackText; any exception while building or starting
     * it is swallowed, so failure shows nothing.
     */
    static public void sendFeedback(Activity activity) {
        try {
            String appName = activity.getString(R.string.app_name);
            String topic = activity.getString(R.string.feedback_subject, appName);
            Intent msg = new Intent(Intent.ACTION_SENDTO);
            msg.setData(Uri.parse("mailto:"));
            msg.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@mail.example"});
            msg.putExtra(Intent.EXTRA_SUBJECT, topic);
            msg.putExtra(Intent.EXTRA_TEXT, feedbackText(activity));
            activity.startActivity( Intent.createChooser(msg, topic) );
        } catch (Exception ex) {
        }
    }

    public static void applyBackgroundSettings(Activity activity, int viewBackgroundId)
    {
        // A zero id means the activity has no background view, and nothing happens.
        if (viewBackgroundId != 0)
        {
            ImageView imageView = activity.findViewById(viewBackgroundId);
            if (imageView != null) {
                SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(activity);
                boolean useAppCustomBg = prefs.getBoolean("useAppCustomBg", false);
                if (!useAppCustomBg)
                {
                    // Passing null clears a custom image set earlier, so turning the option off
                    // takes effect on the next call.
                    imageView.setImageURI(null);
                }
                else {
                    // A missing path leaves the current image as it is; exceptions while loading
                    // the URI are ignored.
                    String customBgPath = prefs.getString("appCustomBg", null);
                    if (customBgPath != null) {
                        try {
                            imageView.setImageURI(Uri.parse(customBgPath));
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a header of app name and version, Android release and SDK level, manufacturer and
     * model, and the default pressure sensor's name, which is empty when there is no sensor; if
     * any step throws, such as the package lookup, the result is the empty string.
     */
    static public String feedbackText(Activity activity)
    {
        try {
            SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            Sensor pressureSensor = null;
            String sensorName = "";

            if (sm != null) {
                pressureSensor = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
                if (pressureSensor != null)
                    sensorName = pressureSensor.getName();
            }

            PackageManager packageManager = activity.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
            String appName = activity.getString(R.string.app_name);

            // The trailing separator and blank line leave room below the header for the user's own
            // text.
            return String.format("%s %s\n" +
                            "Android %s (sdk %s)\n" +
                            "%s %s\n" +
                            "%s\n" +
                            "-------\n\n ",
                    appName, info.versionName,
                    Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                    Build.MANUFACTURER, Build.MODEL,
                    sensorName
            );
        }
        catch (Exception ex)
        {
        }
        return "";
    }

    static public void exportSettings(Activity activity)
    {
        // The exported file is exposed as a content URI under this authority, so the receiving app
        // can read it without access to the cache directory.
        android.net.Uri uri = FileProvider.getUriForFile(activity,
                "org.zalnovio.mubarometer.fileprovider", exportSettingsToFile(activity));
        // The content is a binary serialized map, hence the generic octet-stream type; the builder
        // wraps the send intent in a chooser.
        final Intent intent = androidx.core.app.ShareCompat.IntentBuilder.from(activity)
                .setType("application/octet-stream")
                .addStream(uri)
                .createChooserIntent();
        activity.startActivity(intent);
    }

    /**
     * Writes to ExportedData/mBPreferences.prefs in the cache directory, replacing any earlier
     * export; the File is returned whether or not the write succeeded.
     */
    static public File exportSettingsToFile(Activity activity)
    {
        FileOutputStream fos;
        ObjectOutputStream output = null;
        File  file = null;
        try {
            File orig = activity.getCacheDir();
            File dir = new File(orig, "ExportedData");
            // The result of mkdirs is not checked; it is false when the directory already exists.
            dir.mkdirs();
            file = new File(dir, "mBPreferences.prefs");
            fos = new FileOutputStream(file);
            output = new ObjectOutputStream(fos);

            SharedPreferences pref = XBAUtility.getDefaultSharedPreferences(activity);
            Map<String, ?> entries = pref.getAll();
            // The whole getAll map is written as a single object, holding whatever Boolean, Float,
            // Integer, Long, String or string-set values are stored.
            output.writeObject(entries);

        } catch (IOException ex) {
        }
        finally {
            if (output != null) {
                try {
                    // Closing the object stream also closes the file stream it wraps.
                    output.flush();
                    output.close();
                } catch (IOException ex) {}
            }
        }
        return file;
    }

    /**
     * Returns null on success, when the URI yields no stream, or on any checked non-I/O exception
     * such as ClassNotFoundException; returns the localized message of an IOException; rethrows
     * runtime exceptions.
     */
    static public String importSettings(Activity activity, android.net.Uri uriInput) {
        android.content.ContentResolver resolver = activity.getContentResolver();
        java.io.InputStream input = null;
        ObjectInputStream inStream = null;
        String err = null;

        try {
            input = resolver.openInputStream(uriInput);
            if (input == null) return null;
            // resolveClass is called for every class descriptor in the stream, including
            // superclasses, so Number must be listed for Integer, Long and Float to load.
            final List<String> settingsClasses = Arrays.asList(
                    "java.util.HashMap", "java.util.LinkedHashMap",
                    "java.util.HashSet", "java.util.LinkedHashSet",
                    "java.lang.String", "java.lang.Boolean", "java.lang.Number",
                    "java.lang.Integer", "java.lang.Long", "java.lang.Float");
            inStream = new ObjectInputStream(input) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any other class, such as a TreeMap or an array, raises
                    // InvalidClassException; being an IOException, its message becomes the
                    // returned error.
                    if (!settingsClasses.contains(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "Unexpected class in settings file");
                    return super.resolveClass(desc);
                }
            };

            // A top-level object of another allowed type, for example a String, fails this cast
            // with a ClassCastException, which the first catch rethrows.
            Map<String, ?> entries = (Map<String, ?>) inStream.readObject();
            SharedPreferences.Editor pref = XBAUtility.getDefaultSharedPreferences(activity).edit();

            // Set values match no branch and are skipped, and keys absent from the file keep their
            // current values because the editor is never cleared.
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if (v instanceof Boolean)
                    pref.putBoolean(key, ((Boolean) v).booleanValue());
                else if (v instanceof Float)
                    pref.putFloat(key, ((Float) v).floatValue());
                else if (v instanceof Integer)
                    pref.putInt(key, ((Integer) v).intValue());
                else if (v instanceof Long)
                    pref.putLong(key, ((Long) v).longValue());
                else if (v instanceof String)
                    pref.putString(key, ((String) v));
            }
            // All puts are committed together by one asynchronous apply.
            pref.apply();
        }
        catch(RuntimeException rx) {
            // This catch must stay before the generic Exception catch, which would otherwise
            // swallow runtime exceptions too.
            throw rx;
        } catch(IOException ex) {
            err = ex.getLocalizedMessage();
        } catch(Exception ex) {
        } finally {
            try {
                // Closing the object stream closes the input beneath it; the raw input is closed
                // directly only when the wrapper was never created.
                if (inStream != null)
                    inStream.close();
                else if (input != null)
                    input.close();
            }
            catch(IOException ex) {
            }
        }
        return err;
    }

    /**
     * Called after the annotation text from the dialog has been handed to PressureDataManager.
     */
    public interface OnAnnotatedListener {
        void onAnnotated(long time, String annot);
    }

    /**
     * Shows the point's date and pressure with an edit field prefilled with the current
     * annotation; OK stores the text for the record at time and then informs the listener with the
     * same text, while Cancel changes nothing.
     */
    public static void annotatePoint(Activity activity, final long time, final float pressure, final String date, final String annot, final OnAnnotatedListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.annot_title);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.annot_layout, null);
        TextView txt = view.findViewById(R.id.textAnnotDate);
        txt.setText(date);
        txt = view.findViewById(R.id.textAnnotPressure);
        txt.setText(String.valueOf(pressure));
        final EditText edit = view.findViewById(R.id.editAnnot);
        edit.setText(annot);
        builder.setView(view);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String v = edit.getText().toString();
            PressureDataManager.annotateRecord(activity, time, v);
            if (listener != null)
                listener.onAnnotated(time, v);
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        final Dialog dlg = builder.create();
        // The dialog is always built but shown only while the activity is not finishing.
        if (!activity.isFinishing())
            dlg.show();
    }

    /**
     * With the decor no longer fitting system windows, content would draw under the bars; the
     * listener pads the content root by the bar insets and consumes them, so child views do not
     * pad a second time.
     */
    public static void setupEdgeToEdge(Activity activity) {
        // Enable edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);

        // Get the root view
        View rootView = activity.findViewById(android.R.id.content);

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Get the insets for the system bars (status bar, navigation bar)
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply insets as padding to the root view
            v.setPadding(
                    systemBars.left,   // Left padding to avoid content under the status bar or navigation bar
                    systemBars.top,    // Top padding for status bar
                    systemBars.right,  // Right padding for navigation bar
                    systemBars.bottom  // Bottom padding for navigation bar
            );

            // Return WindowInsetsCompat.CONSUMED to indicate we've handled the insets
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static int intentFlags() {
        // FLAG_IMMUTABLE stops receivers from filling in the PendingIntent's intent, and Android
        // 12 and later require every PendingIntent to declare its mutability.
        return PendingIntent.FLAG_IMMUTABLE;
    }

}
