/*
 * Robolectric tests for PreferencesActivity and its preference screens. They cover navigation from
 * the base screen to each sub-screen and back, and extras that open a sub-screen directly. They
 * also cover custom preferences that convert and store values, input filters, and pro-only
 * entries. Settings that reach the main screen are checked too: unit, theme, background, and
 * export and import. The helpers open the activity, idle the looper so fragment transactions
 * commit, and find the current fragment in R.id.settings; openSubScreen clicks the base entry
 * whose fragment class matches. Tests that also show the main screen add a pressure sensor first.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.prefs;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalnovio.mubarometer.prefsexts.FloatInputFilter;
import org.zalnovio.mubarometer.prefsexts.RealNumbersInputFilter;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static PreferencesActivity open(String extra) {
        Intent intent = new Intent(Device.context(), PreferencesActivity.class);
        // A null extra opens the base screen; otherwise the named boolean extra is set to true.
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
    }

    private static PreferenceFragmentCompat screen(PreferencesActivity activity) {
        // Idles first so pending fragment transactions commit and the current screen is the one
        // found.
        Device.idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Opens the base screen's entry that leads to the given fragment. */
    private static PreferenceFragmentCompat openSubScreen(PreferencesActivity activity, Class<?> fragment) {
        PreferenceScreen base = screen(activity).getPreferenceScreen();
        for (int i = 0; i < base.getPreferenceCount(); i++) {
            // Matches entries by fragment class name; the screen returned is whichever one the
            // click opened.
            if (fragment.getName().equals(base.getPreference(i).getFragment())) {
                base.getPreference(i).performClick();
            }
        }
        return screen(activity);
    }

    /**
     * Depth-first search of a view tree that returns the first view of the given type, or null
     * when there is none; used to reach a dialog's EditText.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void baseScreenOpensEverySubScreenAndUpGoesBack() {
        PreferencesActivity activity = open(null);
        PreferenceScreen base = screen(activity).getPreferenceScreen();
        // The base screen has ten entries. Each must open its own fragment under its own title,
        // and up must return to the base SettingsFragment.
        assertEquals(10, base.getPreferenceCount());
        for (int i = 0; i < base.getPreferenceCount(); i++) {
            Preference entry = base.getPreference(i);
            entry.performClick();
            Fragment sub = screen(activity);
            assertEquals(entry.getFragment(), sub.getClass().getName());
            assertEquals(entry.getTitle(), activity.getTitle());
            assertTrue(activity.onSupportNavigateUp());
            assertTrue(screen(activity) instanceof PreferencesActivity.SettingsFragment);
        }
        assertEquals(activity.getString(R.string.action_settings), activity.getTitle());
        // Up on the base screen finishes the activity instead of navigating.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void extrasOpenTheirSubScreens() {
        assertTrue(screen(open("dataSourcesScreen")) instanceof PreferencesActivity.DatasourcePreferencesFragment);
        assertTrue(screen(open("DetailedGraphSettings")) instanceof PreferencesActivity.DetailedGraphPreferencesFragment);
        PreferencesActivity altimeter = open("AltimeterSettings");
        assertTrue(screen(altimeter) instanceof PreferencesActivity.AltimeterPreferencesFragment);
        // The altimeter extra also sets the title to the advanced altimeter string.
        assertEquals(altimeter.getString(R.string.pr_advanced_altimeter), altimeter.getTitle());
    }

    @Test
    public void changedUnitAndThemeTakeEffectWhenTheMainScreenResumes() {
        Device.withPressureSensor();
        ActivityController<BarometerActivity> main = Robolectric.buildActivity(BarometerActivity.class).setup();
        // DarkSimpleTheme is the theme with default preferences.
        assertEquals(R.style.DarkSimpleTheme, main.get().mCurrentThemeId);
        PreferencesActivity settings = open(null);
        ((ListPreference) openSubScreen(settings, PreferencesActivity.UnitsPreferencesFragment.class)
                .findPreference("pressureUnits")).setValue("4");
        // Up is needed between sub-screens, because openSubScreen searches the base screen.
        settings.onSupportNavigateUp();
        ((ListPreference) openSubScreen(settings, PreferencesActivity.AppearancePreferencesFragment.class)
                .findPreference("theme")).setValue("0");

        // Both changes show up once the main screen resumes: get() returns the current activity,
        // now on LightWoodTheme and showing hPa.
        main.pause().resume();
        Device.idle();
        BarometerActivity recreated = main.get();
        assertEquals(R.style.LightWoodTheme, recreated.mCurrentThemeId);
        assertEquals("hPa", ((TextView) recreated.findViewById(R.id.textPressureUnits)).getText().toString());
    }

    @Test
    public void pressurePreferenceShowsTheUnitAndStoresMillibars() {
        PreferenceFragmentCompat appearance = openSubScreen(open(null), PreferencesActivity.AppearancePreferencesFragment.class);
        Preference normalMin = appearance.findPreference("pressureMinNormal");
        // The value is stored in millibars but shown in the current unit, mmHg by default.
        assertEquals("755 mmHg", normalMin.getSummary().toString());
        normalMin.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("760");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // Typing 760 mmHg stores 760 / 0.7500638 mbar, about 1013.25.
        assertEquals(760f / 0.7500638f, Float.parseFloat(prefs().getString("pressureMinNormal", "")), 0.001f);
        assertEquals("760 mmHg", normalMin.getSummary().toString());

        // an emptied field stores the default, which is in millibars
        normalMin.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        // 1006.584 mbar reads back as 755 mmHg in the summary, since 1006.584 × 0.7500638 is about
        // 755.0.
        assertEquals("1006.584", prefs().getString("pressureMinNormal", ""));
        assertEquals("755 mmHg", normalMin.getSummary().toString());
    }

    @Test
    public void olderPressurePreferenceKeepsItsValueWithADecimalComma() {
        Locale locale = Locale.getDefault();
        // A German default locale writes decimals with a comma. The old locale is restored in
        // finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        // Unit "1" is the unit shown in inHg.
        prefs().edit().putString("pressureUnits", "1").apply();
        try {
            PressureEditTextPreference pressure = new PressureEditTextPreference(Device.context());
            pressure.setText("1013.25");
            // the dialog opens on the stored value and OK is pressed without editing
            pressure.getEditText().setText(pressure.getText());
            pressure.onAddEditTextToDialogView(new FrameLayout(Device.context()), pressure.getEditText());
            // Closing with true saves the field's text back as the preference value.
            pressure.onDialogClosed(true);
            // 29.9 inHg, as the field shows it
            assertEquals(1012.5f, Float.parseFloat(pressure.getText()), 0.1f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void timePreferenceStoresMinutesSinceMidnight() {
        PreferenceFragmentCompat alerts = openSubScreen(open(null), PreferencesActivity.AlertsPreferencesFragment.class);
        ((CheckBoxPreference) alerts.findPreference("alerts")).setChecked(true);
        ((CheckBoxPreference) alerts.findPreference("alertsSilentPeriod")).setChecked(true);
        alerts.findPreference("alertsSilentPeriodStart").performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:30 is stored as 7 × 60 + 30 = 450 minutes since midnight.
        dialog.updateTime(7, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(450, prefs().getInt("alertsSilentPeriodStart", 0));
    }

    @Test
    public void inputFiltersKeepWhatTheyAllow() {
        EditText coefficient = new EditText(Device.context());
        // FloatInputFilter(0, 1) keeps text whose value lies in 0..1: "0.255" passes, while "1.5"
        // is dropped and leaves the field empty.
        coefficient.setFilters(new InputFilter[]{new FloatInputFilter(0, 1)});
        coefficient.setText("0.25");
        assertEquals("0.25", coefficient.getText().toString());
        coefficient.append("5");
        assertEquals("0.255", coefficient.getText().toString());
        coefficient.setText("1.5");
        assertEquals("", coefficient.getText().toString());

        EditText real = new EditText(Device.context());
        // RealNumbersInputFilter keeps a signed decimal; both a letter and a second point are
        // rejected, leaving -12.5.
        real.setFilters(new InputFilter[]{new RealNumbersInputFilter()});
        real.setText("-12.5");
        assertEquals("-12.5", real.getText().toString());
        real.append("x");
        real.append(".");
        assertEquals("-12.5", real.getText().toString());
    }

    @Test
    public void proOnlyPreferencesStayDisabled() {
        PreferenceFragmentCompat widgets = openSubScreen(open(null), PreferencesActivity.WidgetPreferencesFragment.class);
        Preference chartColor = widgets.findPreference("widgetChartColor");
        // Pro-only entries stay disabled and show the pro-version summary.
        assertFalse(chartColor.isEnabled());
        assertEquals(Device.context().getString(R.string.pr_on_pro_version), chartColor.getSummary().toString());
        assertFalse(widgets.findPreference("widgetGraphPeriod").isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedBackgroundIsStoredAndShownByTheScreens() throws Exception {
        File image = new File(Device.context().getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4×4 PNG in the cache serves as the picked image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferencesActivity settings = open(null);
        PreferenceFragmentCompat appearance = openSubScreen(settings, PreferencesActivity.AppearancePreferencesFragment.class);
        ((CheckBoxPreference) appearance.findPreference("useAppCustomBg")).setChecked(true);
        appearance.findPreference("appCustomBgButton").performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Returning the file URI as the chooser result stores it in appCustomBg.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(Uri.fromFile(image).toString(), prefs().getString("appCustomBg", null));

        Device.withPressureSensor();
        BarometerActivity main = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        // A new main screen shows the picked image as its background drawable.
        assertTrue(((ImageView) main.findViewById(R.id.imgMainActivityBackground)).getDrawable() != null);
    }

    @Test
    public void settingsExportImportsBackAndOtherFilesAreRefused() throws Exception {
        Device.forgetFileProviderPaths();
        Device.withPressureSensor();
        // hPa is set before export so the exported file holds "4"; the unit is then changed to "0"
        // so a successful import can be seen.
        prefs().edit().putString("pressureUnits", "4").apply();
        BarometerActivity main = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        main.processAction(R.id.butExportPrefs);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The shared file comes inside the chooser's wrapped intent as EXTRA_STREAM, under the
        // app's FileProvider authority.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.zalnovio.mubarometer.fileprovider", shared.getAuthority());
        // The exported file is read back from its cache path.
        File exported = new File(main.getCacheDir(), "ExportedData/mBPreferences.prefs");

        prefs().edit().putString("pressureUnits", "0").apply();
        main.processAction(R.id.butImportPrefs);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported)));
        assertEquals("4", prefs().getString("pressureUnits", null));
        // Import also refreshes the open main screen to hPa.
        assertEquals("hPa", ((TextView) main.findViewById(R.id.textPressureUnits)).getText().toString());

        File other = new File(main.getCacheDir(), "other.txt");
        try (FileWriter writer = new FileWriter(other)) {
            writer.write("not settings");
        }
        main.processAction(R.id.butImportPrefs);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(other)));
        // A file that is not a settings export is refused with a toast, and pressureUnits keeps
        // the imported "4".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Settings were not imported"));
        assertEquals("4", prefs().getString("pressureUnits", null));
    }
}
