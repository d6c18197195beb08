/*
 * Hosts the app's settings screens. The activity picks a starting preference fragment from boolean
 * intent extras, shows it in R.id.settings, and swaps in a sub-screen whenever a preference names
 * a fragment class, pushing that sub-screen onto the back stack and taking its title. The title is
 * kept across recreation in the saved state and goes back to the generic one when the back stack
 * empties. Each nested fragment inflates one XML resource, and most also run the shared setupPrefs
 * pass, which disables a fixed set of keys and attaches numeric editors. The data-source screen
 * runs a location lookup: it takes one location fix, stores it, asks a NetworkDataSource for the
 * place, and writes the answer to shared preferences and the summaries.
 */
package org.zalnovio.mubarometer

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import org.zalnovio.mubarometer.datasources.DataSource
import org.zalnovio.mubarometer.datasources.DataSourceManager
import org.zalnovio.mubarometer.datasources.NetworkDataSource
import org.zalnovio.mubarometer.prefsexts.FloatInputFilter
import org.zalnovio.mubarometer.prefsexts.RealNumbersInputFilter
import org.zalnovio.xbalib.XBAUtility

/**
 * Acts as the callback that preference fragments use to open sub-screens, so every nested fragment
 * shown here is placed through onPreferenceStartFragment.
 */
class PreferencesActivity : ThemeableActivity(),
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.preferences)
        setSupportActionBar(findViewById<Toolbar>(R.id.my_toolbar))

        // Built on every create because settingsFragment also sets the title; after recreation
        // this instance is dropped and the fragment manager restores the screen that was showing.
        val settingsFragment = settingsFragment(intent)
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, settingsFragment)
                .commit()
        } else {
            // Replaces the title that settingsFragment has just set, so a restored sub-screen
            // keeps its own title instead of the root's.
            title = savedInstanceState.getCharSequence(PreferencesActivity.BUNDLE_TITLE)
        }
        // The back stack only holds sub-screens pushed in onPreferenceStartFragment, so a count of
        // zero means the root is showing again and the generic settings title is restored.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                setTitle(R.string.action_settings)
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Restoring fragments does not restore the activity title, so it is stored here and read back
     * in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence(PreferencesActivity.BUNDLE_TITLE, title)
    }

    /**
     * Up leaves a sub-screen first; only when nothing is left to pop does it close the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (supportFragmentManager.popBackStackImmediate()) {
            return true
        }
        finish()
        return super.onSupportNavigateUp()
    }

    /**
     * Returning false when the preference names no fragment class lets the preference library
     * handle the click in its own way.
     */
    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        // Instantiate the new Fragment
        val args = pref.extras
        val fragment = supportFragmentManager.fragmentFactory
            .instantiate(
                classLoader,
                pref.fragment ?: return false
            )
        // The new fragment receives the preference's extras as arguments and the calling fragment
        // as its target.
        fragment.arguments = args
        fragment.setTargetFragment(caller, 0)
        // Replace the existing Fragment with the new Fragment
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, fragment)
            .addToBackStack(null)
            .commit()
        // This title is what onSaveInstanceState stores, so it survives rotation while the
        // sub-screen is open.
        title = pref.title
        return true
    }

    /**
     * The extras are checked in a fixed order and the first true one wins. For example, an intent
     * with both dataSourcesScreen and AltimeterSettings set gives DatasourcePreferencesFragment. A
     * null intent, or one with none of the extras set, gives SettingsFragment.
     */
    fun settingsFragment(intent: Intent?): PreferenceFragmentCompat {
        return if (intent?.getBooleanExtra("dataSourcesScreen", false) == true) {
            setTitle(R.string.pr_data_sources_screen)
            DatasourcePreferencesFragment()
        } else if (intent?.getBooleanExtra("DetailedGraphSettings", false) == true) {
            setTitle(R.string.pr_graph_category)
            DetailedGraphPreferencesFragment()
        } else if (intent?.getBooleanExtra("AltimeterSettings", false) == true) {
            setTitle(R.string.pr_advanced_altimeter)
            AltimeterPreferencesFragment()
        } else {
            setTitle(R.string.action_settings)
            SettingsFragment()
        }
    }

    /**
     * Root screen; unlike most screens here, it does not run setupPrefs.
     */
    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.base_prefs, rootKey)
        }
    }

    /**
     * Notification channel settings exist from API 26 (O). On those versions the button opens the
     * system page for the "Alerts Channel" channel and the in-app sound preference is removed. On
     * older versions the button is removed instead.
     */
    class AlertsPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.alerts_prefs, rootKey)
            setupPrefs(this)

            val alertsCategory = findPreference<PreferenceCategory>("alertsCategory")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val alertsNotifSettings = findPreference<Preference>("alertsNotifSettings")
                alertsNotifSettings?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    // If the fragment has no context, the click is still consumed but nothing
                    // opens.
                    context?.let {
                        var intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, it.packageName)
                        intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Alerts Channel")
                        startActivity(intent)
                    }
                    return@OnPreferenceClickListener true
                }
                // A plain let, not ?.let, so the block also runs on null and checks for it itself.
                alertsCategory?.findPreference<Preference>("alertsSound").let {
                    if (it != null) {
                        alertsCategory?.removePreference(it)
                    }
                }
            } else {
                val alertsNotifSettings = alertsCategory?.findPreference<Preference>("alertsNotifSettings")
                if (alertsNotifSettings != null) {
                    alertsCategory?.removePreference(alertsNotifSettings)
                }
            }
        }
    }

    class TrackingPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.tracking_prefs, rootKey)
            setupPrefs(this)

            // useAlarmClock is removed on API levels below 24 (N).
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                val ignoreDozePref = preferenceScreen.findPreference<Preference>("useAlarmClock")
                if (ignoreDozePref != null) {
                    preferenceScreen.removePreference(ignoreDozePref)
                }
            }
            // When ServicesUtils.useForegroundService() is true and the API level is below 33, the
            // notification-bar option is shown as on and cannot be changed.
            if (ServicesUtils.useForegroundService() && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                val notifPref = preferenceScreen.findPreference<CheckBoxPreference>("useNotifBar")
                // Setting isChecked also stores true for useNotifBar when the preference is
                // persistent, not just the display state.
                notifPref?.isChecked = true
                notifPref?.isEnabled = false
            }
        }
    }

    class AppearancePreferencesFragment : PreferenceFragmentCompat() {
        /**
         * Registered in init because registerForActivityResult must be called before the fragment
         * is created; registering later fails.
         */
        lateinit var resultLauncher: ActivityResultLauncher<Intent>

        init {
            resultLauncher =
                registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    if (result.resultCode == RESULT_OK) {
                        result.data?.also {
                            saveBackgroundImage(it)
                        }
                    }
                }
        }

        /**
         * Keeps access to the picked document across restarts. It takes a persistable read grant
         * masked from the result's flags, so takeFlags is either the read bit or 0. It then stores
         * the URI as a string under appCustomBg. A result without a URI changes nothing.
         */
        fun saveBackgroundImage(data: Intent) {
            val imageUri = data.data ?: return
            requireContext().also {
                it.grantUriPermission(
                    it.packageName,
                    imageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                val takeFlags = data.flags.and(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                it.contentResolver.takePersistableUriPermission(
                    imageUri,
                    takeFlags
                )
                // The !! throws if no preferences object comes back.
                val pm = XBAUtility.getDefaultSharedPreferences(it)!!
                pm.edit {
                    putString("appCustomBg", imageUri.toString())
                }
            }
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.appearance_prefs, rootKey)
            setupPrefs(this)

            val appCustomBgBtn = findPreference<Preference>("appCustomBgButton")
            appCustomBgBtn?.let {
                it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    openImageSelector()
                    true
                }
            }

            // pressureGraph is enabled only while pressureTracking is true, and true is assumed
            // when the key is absent. It is checked once at creation, so toggling tracking
            // elsewhere shows up only when this screen is rebuilt.
            val pressureGraphPref = findPreference<Preference>("pressureGraph")
            val pm = XBAUtility.getDefaultSharedPreferences(context)
            pressureGraphPref?.isEnabled = pm.getBoolean("pressureTracking", true)
        }

        /**
         * Opens a document picker for any image type inside a chooser. The result goes to
         * resultLauncher, which calls saveBackgroundImage only on RESULT_OK with non-null data.
         */
        fun openImageSelector() {
            val pickIntent = Intent().apply {
                type = "image/*"
                action = Intent.ACTION_OPEN_DOCUMENT
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            val imgSelectorIntent =
                Intent.createChooser(pickIntent, getString(R.string.pr_custom_app_background_select))
            resultLauncher.launch(imgSelectorIntent)
        }
    }

    /**
     * Has only the XML; no setupPrefs pass and no custom editors.
     */
    class UnitsPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.units_prefs, rootKey)
        }
    }

    class WidgetPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.widget_prefs, rootKey)
            setupPrefs(this)
            val widgetAccuracy = findPreference<EditTextPreference>("widgetAccuracy")
            // TYPE_CLASS_NUMBER alone gives a digits-only keyboard, with no decimal point or sign,
            // for widgetAccuracy.
            widgetAccuracy?.setOnBindEditTextListener { editText -> editText.inputType = InputType.TYPE_CLASS_NUMBER }
        }
    }

    /**
     * Lookup flow: a tap leads to findPlace, then a permission check, then MBLocationManager.
     * onLocationChanged saves the coordinates and starts a NetworkDataSource, whose
     * onExtValueChanged stores the city, country and coordinates and refreshes the summaries.
     * onError shows the failure in the status row.
     */
    class DatasourcePreferencesFragment : PreferenceFragmentCompat(),
        org.zalnovio.mubarometer.MBLocationManager.MBLocationManagerListener,
        DataSource.DataListener,
        NetworkDataSource.NetworkDataListener {

        /**
         * mLocation also acts as the guard in findPlace; the manager and data source are kept so
         * onDestroy can stop them, and mDataSourceInfo is the status row every fill method writes
         * to.
         */
        var mLocation: Location? = null
        var mLocationManager: MBLocationManager? = null
        var mDataSource: NetworkDataSource? = null
        var mDataSourceInfo: Preference? = null

        /**
         * Only fine location is requested; if it is granted the search starts again, and if it is
         * denied nothing further happens.
         */
        val requestPermission =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) {
                if (it) {
                    findPlace()
                }
            }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.data_source_prefs, rootKey)
            setupPrefs(this)

            val findLocationButton = findPreference<Preference>("keyDataSourceFindButton")
            findLocationButton?.let {
                it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    findPlace()
                    return@OnPreferenceClickListener true
                }
            }

            val removeLocationButton = findPreference<Preference>("removePlaceButton")
            removeLocationButton?.let {
                it.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    removePlace()
                    return@OnPreferenceClickListener true
                }
            }

            mDataSourceInfo = findPreference("keyDataSourceInfo")
            val pm = XBAUtility.getDefaultSharedPreferences(requireContext())!!
            // Shows what is already stored, with the status reading as loaded when both city and
            // country exist.
            fillCityInfo(pm, R.string.pr_data_source_status_loaded)
        }

        /**
         * The error code is not used; the status row shows the error title and the message as its
         * summary.
         */
        override fun onError(code: Int, message: String?) {
            mDataSourceInfo?.setTitle(R.string.pr_data_source_error)
            mDataSourceInfo?.summary = message
            // A failed lookup may be tried again.
            mLocation = null
        }

        /**
         * A null fix is ignored. Otherwise the first fix is stored, a new NetworkDataSource is
         * started for its coordinates, and the location manager is stopped so no more fixes
         * arrive.
         */
        override fun onLocationChanged(location: Location?) {
            val loc = location ?: return
            mLocation = loc
            saveLocation(loc.latitude, loc.longitude)
            mDataSource = NetworkDataSource(requireContext(), this, this)
            mDataSource!!.startWithCoord(loc.latitude, loc.longitude)
            mLocationManager!!.stop()
        }

        /**
         * Nothing is done when a provider is turned off.
         */
        override fun onProviderDisable(provider: String?) {
        }

        // A search still running when the screen goes ends with it, so no late fix or answer
        // reaches the fragment.
        override fun onDestroy() {
            mLocationManager?.stop()
            mDataSource?.stop(requireContext())
            super.onDestroy()
        }

        /**
         * -400 is the default for a missing key, and it lies outside every real latitude (±90) and
         * longitude (±180), so any stored value above it counts as known. For example, with no
         * dataSourceLat stored, the latitude summary shows "?" and the status reads as unknown
         * coordinates.
         */
        fun fillLocationInfo(pm: SharedPreferences) {
            val latitude = pm.getFloat("dataSourceLat", -400.0f)
            val latitudePref = findPreference<Preference>("keyDataSourceLatitude")
            latitudePref?.summary = if (latitude > -400) {
                latitude.toString()
            } else {
                "?"
            }
            val longitude = pm.getFloat("dataSourceLon", -400.0f)
            val longitudePref = findPreference<Preference>("keyDataSourceLongitude")
            longitudePref?.summary = if (longitude > -400) {
                longitude.toString()
            } else {
                "?"
            }

            // When called from fillCityInfo, this summary is overwritten right afterwards; it
            // remains only when saveLocation calls this method.
            if (! (latitude > -400 && longitude > -400)) {
                mDataSourceInfo?.setSummary(R.string.pr_data_source_status_unknown_coords)
            }
        }

        /**
         * Fills the city and country summaries (using "?" when a key is missing) and the
         * coordinates. The status summary becomes alternativeSummary only when both names are
         * stored, and the unknown status otherwise.
         */
        fun fillCityInfo(pm: SharedPreferences, alternativeSummary: Int) {
            val city = pm.getString("dataSourceCity", null)
            val cityPref = findPreference<Preference>("keyDataSourceCity")
            cityPref?.summary = city ?: "?"
            val country = pm.getString("dataSourceCountry", null)
            val countryPref = findPreference<Preference>("keyDataSourceCountry")
            countryPref?.summary = country ?: "?"
            fillLocationInfo(pm)
            mDataSourceInfo?.setTitle(R.string.pr_data_source_status)
            val summary = if (city == null || country == null) {
                val latitude = pm.getFloat("dataSourceLat", -400.0f)
                val longitude = pm.getFloat("dataSourceLon", -400.0f)
                // When the names are missing but coordinates exist, an event named from them is
                // logged with '-' replaced by '_'. For example, latitude 45.5 and longitude -73.6
                // give "UC_LAT45.5LON_73.6".
                if (latitude != -400.0f && longitude != -400.0f) {
                    val coordsInfo = "UC_LAT$latitude" + "LON${longitude}"
                    XBAUtility.logEvent(
                        requireContext(),
                        coordsInfo.replace('-', '_')
                    )
                }
                R.string.pr_data_source_status_unknown
            } else {
                alternativeSummary
            }
            mDataSourceInfo?.setSummary(summary)
        }

        /**
         * In SharedPreferences, putString with null removes the key, so a lookup without a city or
         * country clears the old one and fillCityInfo then shows the unknown status.
         */
        override fun onExtValueChanged(lat: Double, lon: Double, city: String?, country: String?) {
            val pm = XBAUtility.getDefaultSharedPreferences(requireContext())!!
            pm.edit {
                putString("dataSourceCity", city)
                putString("dataSourceCountry", country)
                putFloat("dataSourceLat", lat.toFloat())
                putFloat("dataSourceLon", lon.toFloat())
            }
            fillCityInfo(pm, R.string.pr_data_source_status_updated)
        }

        /**
         * Stores the raw fix right away, before any place name arrives, so the coordinate rows
         * update while the lookup is still running.
         */
        fun saveLocation(latitude: Double, longitude: Double) {
            val pm = XBAUtility.getDefaultSharedPreferences(requireContext())!!
            pm.edit {
                putFloat("dataSourceLat", latitude.toFloat())
                putFloat("dataSourceLon", longitude.toFloat())
            }
            fillLocationInfo(pm)
        }

        /**
         * Clears the guard so a new search can start, resets all four summaries to "?", and
         * deletes the stored place.
         */
        fun removePlace() {
            mLocation = null
            arrayOf(
                "keyDataSourceCountry", "keyDataSourceCity",
                "keyDataSourceLongitude", "keyDataSourceLatitude"
            ).forEach {
                findPreference<Preference>(it)?.summary = "?"
            }
            mDataSourceInfo?.setSummary(R.string.pr_data_source_status_removed)
            val pm = XBAUtility.getDefaultSharedPreferences(requireContext())!!
            // commit = true writes synchronously, so the removal is stored before this method
            // returns.
            pm.edit(commit = true) {
                remove("dataSourceCity")
                arrayOf(
                    "dataSourceCityId", "dataSourceCity", "dataSourceCountry",
                    "dataSourceLat", "dataSourceLon"
                ).forEach {
                    remove(it)
                }
                // dataSources is set to "1" or "-1" depending on
                // DataSourceManager.isSensorPresent.
                putString(
                    "dataSources",
                    if (DataSourceManager.isSensorPresent(pm)) "1" else "-1"
                )
            }
        }

        /**
         * Pressure and altitude updates play no part on this screen.
         */
        override fun onValueChanged(pressure: Double, temperature: Double) {
        }

        override fun onAltitudeChanged(altitude: Float, fromArchive: Boolean) {
        }

        fun findPlace() {
            // Once a location has been received, later taps do nothing. removePlace and a failed
            // lookup clear mLocation, which allows a new search.
            if (mLocation != null) {
                return
            }
            requireContext().let {
                // Either fine or coarse permission is enough to go on; only when both are missing
                // is a request made.
                if (it.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && it.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                } else {
                    mDataSourceInfo?.setTitle(R.string.pr_data_source_status)
                    mDataSourceInfo?.setSummary(R.string.pr_data_source_status_updating)
                    // A search still waiting for its fix gives way to the new one.
                    mLocationManager?.stop()
                    mLocationManager = MBLocationManager(true, this)
                    // When start returns false, the user is asked to turn on location, and the
                    // status row stays at "updating".
                    if (!mLocationManager!!.start(it)) {
                        Utils.askEnableLocation(it)
                    }
                }
            }
        }
    }

    /**
     * Has only the XML plus the shared setupPrefs pass.
     */
    class DetailedGraphPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.detailed_graph_prefs, rootKey)
            setupPrefs(this)
        }
    }

    /**
     * Has only the XML plus the shared setupPrefs pass.
     */
    class MiscPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.misc_prefs, rootKey)
            setupPrefs(this)
        }
    }

    class AdvancedPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.advanced_prefs, rootKey)
            setupPrefs(this)

            // The smoothing coefficient editor uses FloatInputFilter with bounds 0.0 and 1.0, plus
            // a signed decimal keyboard.
            findPreference<EditTextPreference>("smoothingCoeff")?.setOnBindEditTextListener { editText ->
                editText.filters = arrayOf(FloatInputFilter(0.0f, 1.0f))
                editText.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
            }

            // When XBAUtility.isIconBugPresent() is true, the altitude-in-notification option is
            // disabled with an explanatory summary.
            if (XBAUtility.isIconBugPresent()) {
                val pref = preferenceScreen.findPreference<Preference>("notifShowAltitude")
                pref?.isEnabled = false
                pref?.setSummary(R.string.pr_notif_not_allowed_m)
            }
        }
    }

    class AltimeterPreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.altimeter_prefs, rootKey)
            setupPrefs(this)
            // The notch count takes digits only; the custom minimum and maximum take signed
            // decimals through RealNumbersInputFilter.
            findPreference<EditTextPreference>("altNotches")?.setOnBindEditTextListener { editText ->
                editText.inputType =
                    InputType.TYPE_CLASS_NUMBER
            }
            arrayOf("altMinCustom", "altMaxCustom").forEach {
                findPreference<EditTextPreference>(it)?.setOnBindEditTextListener { editText ->
                    editText.filters = arrayOf(RealNumbersInputFilter())
                    editText.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                }
            }
        }
    }

    companion object {
        /**
         * Key under which onSaveInstanceState stores the activity title.
         */
        private const val BUNDLE_TITLE = "settingsActivityTitle"

        @JvmField
        val sProPrKeys = arrayOf(
            "showButtons",
            "widgetChartColor",
            "widgetAxisColor",
            "widgetLabelsColor",
            "widgetGraphPeriod",
            "widgetPlotLabelSize",
            "notifWithPlot",
            "notifPlotPeriod"
        )

        /**
         * Preferences that get a signed decimal editor in setupPrefs.
         */
        @JvmField
        val sRealValueEditorsKeys =
            arrayOf("alertValue", "pressureOffset", "altitudeOffset")

        // Disables pro-only preferences and sets numeric editors for real-valued preferences
        fun setupPrefs(fragment: PreferenceFragmentCompat) {
            // Keys not present in the given fragment's XML are skipped, so every fragment can
            // share this pass. The dependency is cleared first so that another preference cannot
            // turn this one back on, and any exception while disabling is ignored. The two period
            // keys keep their own summary.
            sProPrKeys.forEach {
                val pref = fragment.findPreference<Preference>(it)
                if (pref != null) {
                    try {
                        pref.dependency = null
                        pref.isEnabled = false
                        if (it != "widgetGraphPeriod" && it != "notifPlotPeriod") {
                            pref.setSummary(R.string.pr_on_pro_version)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Gives these editors the same RealNumbersInputFilter and signed decimal keyboard as
            // the altimeter's custom range.
            sRealValueEditorsKeys.forEach {
                val customEditor = fragment.findPreference<EditTextPreference>(it)
                customEditor?.setOnBindEditTextListener { editText ->
                    editText.filters = arrayOf(RealNumbersInputFilter())
                    editText.inputType =
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
                }
            }
        }
    }
}
