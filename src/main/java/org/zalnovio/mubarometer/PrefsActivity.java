/*
 * Builds the barometer settings screen from an XML resource, then adjusts it to the platform
 * level: pro-only entries are disabled, some options are removed or locked, and editors get input
 * filters and click handlers. It also runs a place lookup. findPlace checks the location
 * permission and starts an MBLocationManager, and onLocationChanged saves the fix and hands the
 * coordinates to a NetworkDataSource, whose onExtValueChanged or onError updates the stored place
 * and the status entry. Permission grants pass through the static PENDING_PERMISSION_REQUEST,
 * which onResume reads to restart the lookup and then clears. A picked background image is stored
 * as a URI string after a persistable read grant is taken.
 */
package org.zalnovio.mubarometer;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputFilter;
import android.widget.Adapter;

import org.zalnovio.mubarometer.datasources.DataSource;
import org.zalnovio.mubarometer.datasources.DataSourceManager;
import org.zalnovio.mubarometer.datasources.NetworkDataSource;
import org.zalnovio.mubarometer.prefsexts.FloatInputFilter;
import org.zalnovio.mubarometer.prefsexts.RealNumbersInputFilter;
import org.zalnovio.xbalib.XBAUtility;

public class PrefsActivity extends PreferenceActivity implements MBLocationManager.MBLocationManagerListener,
        DataSource.DataListener, NetworkDataSource.NetworkDataListener {

    /**
     * Request code for the location permission; onResume compares PENDING_PERMISSION_REQUEST
     * against it to decide whether to resume the lookup.
     */
    static final int PERMISSION_LOCATION_FINE = 2;
    /**
     * Static, so a value written by onRequestPermissionsResult is still there when onResume runs;
     * -1 means nothing is pending, and onResume resets it to -1 every time.
     */
    public static int PENDING_PERMISSION_REQUEST = -1;

    /**
     * Request code for the image chooser; onActivityResult uses it to route the picked file to
     * saveBackgroundImage.
     */
    static final int APP_CUSTOM_BACKGROUND = 12355;

    /**
     * Each key must exist in the XML resource, because onCreate calls methods on findPreference's
     * result without a null check.
     */
    public static final String [] sProPrKeys = new String[]{
        "showButtons", "widgetChartColor", "widgetAxisColor", "widgetLabelsColor", "widgetGraphPeriod",
        "widgetPlotLabelSize", "notifWithPlot", "notifPlotPeriod",
    };

    /**
     * Status entry shared by fillCityInfo, fillLocationInfo, findPlace, removePlace and onError,
     * which all write its title or summary.
     */
    public Preference mDataSourceInfo;
    /**
     * Created only by findPlace, and stopped after the first fix or when the screen is destroyed.
     */
    public MBLocationManager mLocationManager = null;
    public NetworkDataSource mDataSource = null;
    /**
     * Last fix received by this activity; while it is non-null, findPlace returns at once.
     */
    public Location mLocation = null;

    /**
     * Editors that get a RealNumbersInputFilter in onCreate; like the pro keys, each must exist in
     * the resource.
     */
    public static final String [] sRealValueEditorsKeys = new String []{
        "alertValue", "pressureOffset", "altitudeOffset",
    };

	@SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme is set before super.onCreate so that it applies to the window the framework
        // creates there.
        setTheme(ThemeManager.themeId(this, preferences));
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen prefScreen = getPreferenceScreen();

        // stuff for Pro Version
        for(String key: sProPrKeys) {
            Preference p = findPreference(key);
            p.setSummary(R.string.pr_on_pro_version);
            // Dropping the XML dependency keeps the entry disabled, because otherwise a change in
            // the entry it depended on would set its enabled state again.
            p.setDependency(null);
            p.setEnabled(false);
        }

        Preference pNotif = findPreference("notifShowAltitude");
        // Below API 23 the altitude notification is always disabled; on 23 and later it is
        // disabled only when XBAUtility.isIconBugPresent reports true.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            pNotif.setEnabled(false);
            pNotif.setSummary(R.string.pr_on_sdk23);
        } else if (XBAUtility.isIconBugPresent()) {
            pNotif.setEnabled(false);
            pNotif.setSummary(R.string.pr_notif_not_allowed_m);
        }

        // Below API 24 the alarm-clock option is removed from its category entirely rather than
        // shown disabled.
        if (android.os.Build.VERSION.SDK_INT < 24) {
            PreferenceCategory category = (PreferenceCategory) findPreference("key_tracking_category");
            Preference p = prefScreen.findPreference("useAlarmClock");
            category.removePreference(p);
        }

        if (ServicesUtils.useForegroundService() && android.os.Build.VERSION.SDK_INT < 33) {
            // when the service runs in foreground, the notification bar
            // must be used
            CheckBoxPreference cb = (CheckBoxPreference)prefScreen.findPreference("useNotifBar");
            cb.setChecked(true);
            cb.setEnabled(false);
        }

        // input filter for smoothing edit
        EditTextPreference edSmoothing = (EditTextPreference) findPreference("smoothingCoeff");
        // The smoothing editor's input passes through a FloatInputFilter built with the bounds 0
        // and 1.
        edSmoothing.getEditText().setFilters(new InputFilter[] {new FloatInputFilter(0, 1)});

        for (String key: sRealValueEditorsKeys) {
            EditTextPreference edTextPreference = (EditTextPreference) findPreference(key);
            edTextPreference.getEditText().setFilters(new InputFilter[]{new RealNumbersInputFilter()});
        }

        // The three button entries are looked up with null checks, so a resource without one of
        // them simply gets no handler.
        Preference prefCustomBg = findPreference("appCustomBgButton");
        if (prefCustomBg != null) {
            prefCustomBg.setOnPreferenceClickListener(preference -> {
                openImageSelector();
                return true;
            });
        }

        Preference findButton = findPreference("keyDataSourceFindButton");
        if (findButton != null) {
            findButton.setOnPreferenceClickListener(preference -> {
                findPlace();
                return true;
            });
        }

        Preference removePlaceButton = findPreference("removePlaceButton");
        if (removePlaceButton != null) {
            removePlaceButton.setOnPreferenceClickListener(preference -> {
                removePlace();
                return true;
            });
        }

        mDataSourceInfo = findPreference("keyDataSourceInfo");

        // The status reads "loaded" unless fillCityInfo finds the city or country missing and
        // substitutes the unknown status.
        fillCityInfo(preferences, R.string.pr_data_source_status_loaded);

        setupAlertsPrefs();

        // The rest opens a sub-screen chosen by boolean extras, checked in this order:
        // DetailedGraphSettings, then dataSourcesScreen, then AltimeterSettings, so the first one
        // that is set wins; with none set nothing is opened.
        Intent startIntent = getIntent();
        if (startIntent == null) {
            return;
        }

        String openScreenKey = null;
        boolean openGraphPrefs = startIntent.getBooleanExtra("DetailedGraphSettings", false);
        if (openGraphPrefs) {
            openScreenKey = "detailedGraphScreen";
        } else if (startIntent.getBooleanExtra("dataSourcesScreen", false)) {
            openSettingsScreen("dataSourcesScreen");
            return;
        } else if (startIntent.getBooleanExtra("AltimeterSettings", false)) {
            openScreenKey = "altimeterScreen";
        } else {
            return;
        }
        openSettingsScreen(openScreenKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a grant, onRequestPermissionsResult stores request code 2, so this resume restarts
        // findPlace; the reset then keeps a later resume from starting it again.
        if (PENDING_PERMISSION_REQUEST == PERMISSION_LOCATION_FINE) {
            findPlace();
        }
        PENDING_PERMISSION_REQUEST = -1;
    }

    /**
     * Shows the stored city and country, or "?" for either one, then the coordinates, and sets the
     * status to actionStatusCode unless a name is missing.
     */
    public final void fillCityInfo(SharedPreferences preferences, int actionStatusCode) {
        String city = preferences.getString("dataSourceCity", null);
        findPreference("keyDataSourceCity").setSummary(city != null? city : "?");

        String country = preferences.getString("dataSourceCountry", null);
        findPreference("keyDataSourceCountry").setSummary(country != null? country: "?");

        fillLocationInfo(preferences);
        mDataSourceInfo.setTitle(R.string.pr_data_source_status);

        if (city == null || country == null) {
            // Logs the stored coordinates of a place without a name; absent values log as -400,
            // for example "UC_-400.0_-400.0".
            XBAUtility.logEvent(this, "UC_" + preferences.getFloat("dataSourceLat", -400) +
                    "_" + preferences.getFloat("dataSourceLon", -400));
            actionStatusCode = R.string.pr_data_source_status_unknown;
        }
        // This always overwrites any coordinates status that fillLocationInfo set just before.
        mDataSourceInfo.setSummary(actionStatusCode);
    }

    /**
     * -400 is the absent marker, below any valid latitude (at least -90) or longitude (at least
     * -180), so a stored value shows as text and a missing one shows as "?".
     */
    public final void fillLocationInfo(SharedPreferences preferences) {
        float lat = preferences.getFloat("dataSourceLat", -400);
        findPreference("keyDataSourceLatitude").setSummary(lat > -400? String.valueOf(lat): "?");

        float lon = preferences.getFloat("dataSourceLon", -400);
        findPreference("keyDataSourceLongitude").setSummary(lon > -400? String.valueOf(lon): "?");

        if (lat <= -400 || lon <= -400) {
            mDataSourceInfo.setSummary(R.string.pr_data_source_status_unknown_coords);
        }
    }

    /**
     * Opens a nested screen by simulating a click on its row in the top screen's root adapter; if
     * the key is not found, scr is null, no item equals it, and nothing opens.
     */
    public final void openSettingsScreen(String settingsScreenKey) {
        PreferenceScreen scr = (PreferenceScreen)findPreference(settingsScreenKey);

        PreferenceScreen mainScr = (PreferenceScreen)findPreference("topPrefScreen");
        Adapter prefAdapter = mainScr.getRootAdapter();

        int count = prefAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Object prefItem = prefAdapter.getItem(i);
            if (prefItem.equals(scr)) {
                // Only the position is used to pick the row, so the view and parent arguments are
                // passed as null.
                mainScr.onItemClick(null, null, i, 0);
                break;
            }

        }
    }

    /**
     * It does nothing while a fix from this activity already exists; removePlace and a failed
     * lookup clear it, so a new lookup may run.
     */
    public final void findPlace() {
        if (mLocation != null) {
            return;
        }

        // Either coarse or fine permission is enough to go ahead; only fine is requested. The
        // status says "updating" only once the search starts.
        if (android.os.Build.VERSION.SDK_INT >= 23 &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Nothing else happens here; once the permission is granted, the next onResume calls
            // findPlace again.
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, PERMISSION_LOCATION_FINE);
        } else {
            mDataSourceInfo.setTitle(R.string.pr_data_source_status);
            mDataSourceInfo.setSummary(R.string.pr_data_source_status_updating);
            // The activity is passed both as listener and as context, so the fix arrives in
            // onLocationChanged.
            mLocationManager = new MBLocationManager(true, this);
            if(!mLocationManager.start(this )) {
                // A false return from start leads to a prompt asking the user to turn location on,
                // and the status stays at "updating".
                Utils.askEnableLocation(this);
            }
        }
    }

    public final void removePlace() {
        // Clearing the fix lets findPlace run a new lookup.
        mLocation = null;
        String[] keys = new String[]{
                "keyDataSourceCountry", "keyDataSourceCity", "keyDataSourceLongitude", "keyDataSourceLatitude"
        };
        for (String key: keys) {
            findPreference(key).setSummary("?");
        }

        mDataSourceInfo.setSummary(R.string.pr_data_source_status_removed);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor prefEditor = preferences.edit();

        prefEditor.remove("dataSourceCity");
        String [] toRemove = new String[] {"dataSourceCityId",
                "dataSourceCity", "dataSourceCountry", "dataSourceLat", "dataSourceLon"};
        for (String key: toRemove) {
            prefEditor.remove(key);
        }

        // With the place gone, the data source falls back to "1" when a pressure sensor is present
        // and to "-1" otherwise.
        prefEditor.putString("dataSources", DataSourceManager.isSensorPresent(preferences)? "1": "-1");
        // commit writes synchronously, so the stored place is gone before this method returns.
        prefEditor.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if(resultCode == RESULT_OK && data != null) {
            switch(requestCode) {
                case APP_CUSTOM_BACKGROUND:
                    saveBackgroundImage(data);
                break;
            }
        }
    }

    public final void openImageSelector() {
        Intent intent = new Intent();
        intent.setType("image/*");
        // ACTION_OPEN_DOCUMENT is used because the persistable grant taken in saveBackgroundImage
        // is available only for document URIs.
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), APP_CUSTOM_BACKGROUND);
    }

    public final void saveBackgroundImage(Intent data) {
        Uri selectedFile = data.getData();
        if (selectedFile == null) {
            return;
        }

        grantUriPermission(this.getPackageName(), selectedFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Only the read bit of the result's flags is kept; this is the flag passed to
        // takePersistableUriPermission.
        int takeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION;

        // The persistable grant keeps the URI readable after the app restarts, which is needed
        // because only the URI string is stored.
        getContentResolver().takePersistableUriPermission(selectedFile, takeFlags);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.edit().putString("appCustomBg", selectedFile.toString()).apply();
    }

    /**
     * Both branches send the same request, so the permission is always requested; the answer
     * arrives in onRequestPermissionsResult with request_code.
     */
    @TargetApi(23)
    public final void requestPermission(String permission_name, int request_code) {
        boolean needRequest = true;
        if(shouldShowRequestPermissionRationale(permission_name)) {
            // should show rationale ...
            // but don't be upset - forget about it
            needRequest = true;
        }
        if (needRequest) {
            requestPermissions(new String[]{permission_name}, request_code);
        } else {
            requestPermissions(new String[]{permission_name}, request_code);
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only a single, granted permission is recorded; a denial leaves the pending value
        // unchanged, and onResume then clears it.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The lookup is not restarted here; onResume, which runs again once the permission dialog
        // closes, reads this value.
        PENDING_PERMISSION_REQUEST = requestCode;
    }

    @Override
    public void onAltitudeChanged(float altitude, boolean fromArchive) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Storing the fix also blocks further findPlace calls until the place is removed or the
        // lookup fails.
        mLocation = location;

        // The coordinates are saved and shown at once, so they remain even if the network lookup
        // fails later.
        saveLocation(mLocation.getLatitude(),
                mLocation.getLongitude());

        // The activity acts as context and as both listeners, so results come back through
        // onExtValueChanged or onError.
        mDataSource = new NetworkDataSource(this, this, this);
        mDataSource.startWithCoord(mLocation.getLatitude(), mLocation.getLongitude());

        // One fix is enough, so location updates stop after the first one.
        mLocationManager.stop();
    }

    @Override
    public void onProviderDisable(String provider) {
    }

    @Override
    public void onExtValueChanged(double lat, double lon, String dataSourceName, String dataSourceCountry) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("dataSourceCity", dataSourceName);
        editor.putString("dataSourceCountry", dataSourceCountry);
        editor.putFloat("dataSourceLat", (float) lat);
        editor.putFloat("dataSourceLon", (float) lon);
        editor.apply();

        // The status becomes "updated" when both names are present; otherwise fillCityInfo shows
        // the unknown status.
        fillCityInfo(preferences, R.string.pr_data_source_status_updated);
    }

    /**
     * Stores the fix as floats and refreshes only the coordinate entries; the names stay as they
     * were until the network lookup answers.
     */
    public final void saveLocation(double lat, double lon) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat("dataSourceLat", (float) lat);
        editor.putFloat("dataSourceLon", (float)lon);
        editor.apply();

        fillLocationInfo(preferences);
    }

    @Override
    public void onValueChanged(double pressure, double temperature) {}

    @Override
    public void onError(int errCode, String message) {
        // errCode is not used; only the message is shown.
        mDataSourceInfo.setTitle(R.string.pr_data_source_error);
        // The error message replaces the status text. mLocation is cleared, so findPlace may try
        // again.
        mDataSourceInfo.setSummary(message);
        mLocation = null;
    }

    @Override
    protected void onDestroy() {
        // A search still waiting for its fix ends with the screen.
        if (mLocationManager != null)
            mLocationManager.stop();
        super.onDestroy();
    }

    /**
     * From Android O on, the alert sound and ringtone entries are removed and the remaining entry
     * opens the system settings for the alerts notification channel; below O that entry is removed
     * instead.
     */
    public final void setupAlertsPrefs() {
        PreferenceScreen prefScreen = getPreferenceScreen();
        PreferenceCategory alertsCategory = (PreferenceCategory)findPreference("alertsCategory");

        Preference pAlertsNotifSettings;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pAlertsNotifSettings = prefScreen.findPreference("alertsNotifSettings");
            pAlertsNotifSettings.setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                // This id selects which notification channel's settings page the system opens.
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Alerts Channel");
                startActivity(intent);
                return true;
            });

            Preference pAlertsRingtone = alertsCategory.findPreference("alertsSound");
            alertsCategory.removePreference(pAlertsRingtone);

            pAlertsRingtone = alertsCategory.findPreference("alertsRingtone");
            alertsCategory.removePreference(pAlertsRingtone);
        } else {
            pAlertsNotifSettings = alertsCategory.findPreference("alertsNotifSettings");
            alertsCategory.removePreference(pAlertsNotifSettings);
        }
    }
}
