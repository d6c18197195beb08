/*
 * Runs the main barometer screen: readings from the data source manager arrive in onValueChanged,
 * pass an optional smoothing filter and a change threshold, and appear on the dial view and the
 * text rows. Altitude comes either from pressure or from a location manager. Each onResume calls
 * loadPreferences, which reapplies units, formatters, indicator rows, the mini graph, the logger
 * and alert services, notifications and the theme. State is shared through fields: mPrevPressure
 * holds the last accepted value, mTempPressure drives the opening needle animation, and
 * mAltimeterMode with mPrevAltitude selects absolute or relative altitude. Button and menu clicks
 * go through processAction, and a location permission granted mid-flow is acted on in onResume
 * through a static pending request code.
 */
package org.zalnovio.mubarometer;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.zalnovio.mubarometer.datafilters.DataFilter;
import org.zalnovio.mubarometer.datafilters.WeightedFilter;
import org.zalnovio.mubarometer.datasources.DataSource;
import org.zalnovio.mubarometer.datasources.DataSourceManager;
import org.zalnovio.xbalib.XBAUtility;

/**
 * The activity implements the location, data source, popup menu and ad callbacks itself, so the
 * managers created in onCreate and turnOnAltimeter report straight back into it.
 */
public class BarometerActivity extends BaseAdsActivity implements PopupMenu.OnMenuItemClickListener,
        MBLocationManager.MBLocationManagerListener, DataSource.DataListener, AdManagerListener {
    public BarometerView mViewBarometer;
    public View mViewBarometerGraphRow;
    public PressurePlotView mPressurePlotView;

    public MBLocationManager mLocationManager = null;

    public View mAltitudeRow;
    public View mPressureRow;
    /**
     * Selects the text row that is shown: 0 is pressure only, 1 is altitude only, and any other
     * value is the combined row. onAltimeterToggle cycles 0, 1, 2 and back to 0.
     */
    public int mIndicatorMode = 0;

    /**
     * Each pattern starts with nine fixed decimals. loadPreferences lowers the maximum from
     * preferences, and DecimalFormat also lowers the minimum to match, so a setting of 2 prints
     * exactly two decimals.
     */
    public final DecimalFormat mIndicatorFormatter = new DecimalFormat("0.000000000");
    public final DecimalFormat mAbsAltIndicatorFormatter = new DecimalFormat("0.000000000");
    public final DecimalFormat mRelAltIndicatorFormatter = new DecimalFormat("0.000000000");

    public TextView mTextAltitude;
    public TextView mTextAltitudeUnits;
    public TextView mTextAltitudeMode;
    /**
     * True when the layout itself shows both rows at once. In that case the toggle does nothing
     * and the saved indicator mode is not applied.
     */
    public boolean mIsBothIndicatorsVisible;

    public View mCombinedRow = null;
    public View mIndicatorsRow = null;

    public TextView mTextPressure2 = null;
    public TextView mTextAltitude2 = null;
    public TextView mTextAltitudeUnits2 = null;
    public TextView mTextAltitudeMode2 = null;

    public View mLocationProviderIndicator = null;
    public ImageView mImageBarometerMini = null;
    public ImageView mImageWifi = null;
    public ImageView mImageGPS = null;
    public ProgressBar mPBar = null;

    public final UnitsManager mUnitsManager = new UnitsManager();

    public DataFilter mDataFilter = null;
    public TextView mTextPressure;
    public TextView mTextPressureUnits;
    public String mPressureUnits;
    /**
     * The smallest change that refreshes the display in absolute mode. With 0.1 and a last value
     * of 1013.00, a reading of 1013.05 is skipped and a reading of 1013.20 is shown.
     */
    public float mPressureThreshold = 0.1f;
    /**
     * Holds the last value passed to updateBarometerIndicator, before display conversion. Markers
     * and the pressure-derived altitude use it.
     */
    public float mCurrentPressure = 0;
    /**
     * Holds the last accepted reading after the pressureFixCoeff division. A value of 0 means
     * nothing has arrived yet: that starts the opening animation and keeps notifications from
     * being sent.
     */
    public float mPrevPressure = 0;
    /**
     * The needle position during the opening animation. initBarometer seeds it with the scale
     * minimum in millibar.
     */
    public float mTempPressure = 0;
    /**
     * Has two meanings. In absolute mode it is the last displayed altitude, used to skip changes
     * of 0.5 or less. In relative mode it is the zero point subtracted from each new altitude.
     */
    public float mPrevAltitude = -100;
    public long mLastRecordTime = 0;
    /**
     * 0 is absolute and 1 is relative, in the same order as mAltimeterModeIds, which
     * setAltitudeMode indexes with this value.
     */
    public int mAltimeterMode = 0;
    public final int[] mAltimeterModeIds = {R.string.altimeter_mode_abs, R.string.altimeter_mode_rel};
    /**
     * The temperature passed to every pressure-to-altitude conversion. loadPreferences replaces it
     * with the outTemperature preference.
     */
    public float mOutTemperature = 26;

    public Plotter mPlotter;

    /**
     * Tapping any of these altitude views calls onAltitudeClick, which switches between absolute
     * and relative mode.
     */
    public static final int[] altimeterViewIds = {
            R.id.textAltitudeMode, R.id.textAltitude,
            R.id.textAltitudeMode2, R.id.textAltitude2
    };
    /**
     * Tapping any of these rows calls onAltimeterToggle to cycle the indicator row.
     */
    public static final int[] altimeterToggleViewIds = {
            R.id.butPressureRow, R.id.butAltitudeRow, R.id.butCombinedRow
    };
    /**
     * These ids go through onClick to processAction. R.id.butInfo has no case of its own there, so
     * it reaches the default branch and opens the sensor info.
     */
    public static final int[] clickableViewIds = {
            R.id.barometerGraph, R.id.butSettings, R.id.butInfo, R.id.butGraph, R.id.butHelp, R.id.butCopyright,
            R.id.butDataTable, R.id.butRating, R.id.butAltimeter, R.id.locationProviderIndicator
    };
    /**
     * The theme applied at creation. loadPreferences recreates the activity when the stored theme
     * no longer matches it.
     */
    public int mCurrentThemeId = R.style.LightWoodTheme;
    /**
     * A one-shot request set by setupAlerts. The next reading in onValueChanged clears it and
     * starts the alerts service with that pressure.
     */
    public boolean mRunAlertsLogger = false;
    public DataSourceManager mDataSourceManager;

    /**
     * Static, so a grant recorded in onRequestPermissionsResult is still there at the following
     * onResume. 1 is the location request from turnOnAltimeter; -1 means nothing is pending.
     */
    public static int PENDING_PERMISSION_REQUEST = -1;

    /**
     * Non-null only while the opening animation runs. updatePressureIndicator leaves the display
     * to the animation until this is cleared.
     */
    public Handler mTaskHandler = null;
    /**
     * Moves the needle up by 4 every millisecond until it reaches mPrevPressure, then shows the
     * exact value and drops the handler. From 960 toward 1013 it shows 964, 968, … 1012, 1016,
     * then settles on 1013.
     */
    public Runnable mUpdatePressureTask = new Runnable() {
        @Override
        public void run() {
            if (mTempPressure < mPrevPressure) {
                mTempPressure += 4;
                updateBarometerIndicator(mTempPressure);
                mTaskHandler.postDelayed(mUpdatePressureTask, 1);
            } else {
                updateBarometerIndicator(mPrevPressure);
                if (mTaskHandler != null)
                    mTaskHandler.removeCallbacks(mUpdatePressureTask);
                mTaskHandler = null;
            }
        }
    };
    /**
     * Gets a PendingIntent for Activity
     *
     * @param context the context
     * @return a PendingIntent for Activity
     */
    public static PendingIntent hostAppIntent(Context context) {
        // onCreate looks for the boolean extra on this intent before jumping to GraphActivity.
        Intent hostAppIntent = new Intent(context, BarometerActivity.class);
        hostAppIntent.putExtra("org.zalnovio.mubarometer.widget", true);
        hostAppIntent.setAction("org.zalnovio.mubarometer.widget");
        return PendingIntent.getActivity(context, 0, hostAppIntent, Utils.intentFlags());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the splash screen library requires.
        SplashScreen.installSplashScreen(this);
        mBackgroundImageId = R.id.imgMainActivityBackground;
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        // Remembered so that loadPreferences can detect a theme change and recreate the activity.
        mCurrentThemeId = ThemeManager.themeId(this, prefs);
        setContentView(R.layout.activity_barometer);

        // Crash reporting is set up before ads and controls, so failures during the rest of
        // startup are already covered by the chosen setting.
        setupCrashlytics(prefs);
        AdsManager.initializeFallbackAds(this);
        mAdsManager = new AdsManager(this, this);
        mAdsManager.initializeWithConsent();

        setupControls();
        setupClickListeners();

        // Sensor presence is checked once here. The actual source is configured from preferences
        // and started in onResume.
        mDataSourceManager = new DataSourceManager(this, this);
        mDataSourceManager.checkSensorPresence();
        mDataSourceManager.isStrictCheck = true;

        // Draws the dial before mUnitsManager has read any preferences. loadPreferences runs
        // initBarometer again once the units are known.
        initBarometer(prefs);

        // Opening the graph straight away needs both the preference and an intent that carries the
        // widget extra set by hostAppIntent.
        boolean openGraph = prefs.getBoolean("widgetOpenGraph", false);
        if (openGraph) {
            Intent i = getIntent();
            if (i != null && i.getBooleanExtra("org.zalnovio.mubarometer.widget", false)) {
                startActivity(new Intent(this, GraphActivity.class));
            }
        }

        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseBarometerNotificationManager.createChannels(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // resume action from permission request
        if (PENDING_PERMISSION_REQUEST == 1) {
            turnOnAltimeter();
        }
        PENDING_PERMISSION_REQUEST = -1;
        // Checks whether the logger service is running, using ServicesUtils.
        ServicesUtils.checkServiceRunning(this, ServicesUtils.LOGGER_SERVICE_ID);

        // Resumes any existing location updates before loadPreferences, which may itself turn the
        // altimeter on.
        resumeAltimeter();

        // Units and settings are read first, then the data source is configured. A false setup
        // result means no usable source: an alert offers the data source settings and the source
        // is not started.
        SharedPreferences prefs = loadPreferences();
        if (!mDataSourceManager.setup(prefs)) {
            showSensorAlert(this, R.string.no_sensor_error_title, R.string.no_sensor_warning_description, android.R.drawable.ic_dialog_alert);
        } else {
            mDataSourceManager.start();
            Utils.showWebPageAlert(this, prefs);
        }

        mAdsManager.resume();
        checkAlarmPermissions();
        checkNotificationsPermissions(prefs);
        // Interstitials are enabled only when the chosen data source is not the built-in sensor.
        mAdsManager.enableInterstitial(!DataSourceManager.isBuiltInSensor(prefs));
        mAdsManager.showInterstitial();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Location updates and the data source stop while paused, and the altitude mode and its
        // baseline are written so they survive the pause.
        pauseAltimeter();
        mDataSourceManager.stop(this);
        // save altimeter state
        SharedPreferences.Editor editor = XBAUtility.getDefaultSharedPreferences(this).edit();
        editor.putInt("altimeterMode", mAltimeterMode);
        editor.putFloat("prevAltitude", mPrevAltitude);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        // The data source and location updates are stopped before the base activity is torn down.
        mDataSourceManager.stop(this);
        turnOffAltimeter();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // 12354 is the request code used by importSettingsCommand for its file picker.
            if (requestCode == 12354) {
                Uri uri = data.getData();
                importPrefs(uri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a result with exactly one granted permission counts. A denial or an empty result
        // leaves the pending code unchanged.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the request code is recorded here. onResume reads it and retries the matching
        // action.
        PENDING_PERMISSION_REQUEST = requestCode;
    }

    @Override
    public void onValueChanged(double value, double altitude) {
        float pressure = (float) value;
        // Smoothing applies only when setupFilters has created a filter; otherwise the raw value
        // passes through.
        if (mDataFilter != null) {
            pressure = mDataFilter.processValue(pressure);
        }
        // In relative mode every reading is shown, so the altitude difference follows even small
        // changes. Otherwise only a change larger than mPressureThreshold, in either direction,
        // passes.
        if (mAltimeterMode != 1) {
            if (mPrevPressure - pressure > mPressureThreshold || pressure - mPrevPressure > mPressureThreshold) {
                updatePressureIndicator(pressure);
            }
        } else {
            updatePressureIndicator(pressure);
        }

        // Run alerts service when requested by the alert settings
        if (mRunAlertsLogger) {
            mRunAlertsLogger = false;
            try {
                runAlertsLogger(pressure);
            } catch (Exception e) {
                XBAUtility.logException(this, e, null);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorText) {
        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
    }

    @Override // on altitude from location manager
    public void onAltitudeChanged(float altitude, boolean fromArchive) {
        // Location fixes go through updateAltitude, which converts units and always forces the
        // display update.
        updateAltitude(altitude, fromArchive);
    }

    @Override // on location provider disable
    public void onProviderDisable(String provider) {
        // When the location provider is turned off, the altimeter stops and the provider indicator
        // is hidden.
        turnOffAltimeter();
    }

    public void onAltitudeClick(View v) {
        // Switches between 0 and 1. Entering relative mode takes the altitude computed from the
        // last pressure as the zero point. Going back to absolute resets the baseline to -100, the
        // field's starting value.
        mAltimeterMode = 1 - mAltimeterMode;
        if (mAltimeterMode == 0) {
            mPrevAltitude = -100;
        } else {
            mPrevAltitude = mUnitsManager.altitude(mPrevPressure, mOutTemperature);
        }
        setAltitudeMode();

        // mPrevPressure is stored after the pressureFixCoeff division, which is undone here.
        updatePressureIndicator(mPrevPressure * mUnitsManager.pressureFixCoeff);
    }

    public void onAltimeterToggle(View v) {
        // Layouts that show both rows at once have nothing to cycle.
        if (mIsBothIndicatorsVisible) {
            return;
        }
        // Cycles 0 to 1 to 2 and back to 0, for example 2 becomes 3 and wraps to 0.
        mIndicatorMode++;
        if (mIndicatorMode > 2) {
            mIndicatorMode = 0;
        }

        showIndicatorRow();
        // The mode is saved so setupTextIndicators can restore it on the next resume.
        saveIndicatorRowMode();
    }

    public void onOptionsMenuClick(View v) {
        PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.titleRow), GravityCompat.END);

        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.actions, menu);
        // The privacy settings entry appears only when the ads manager reports that privacy
        // options are required.
        menu.findItem(R.id.butPrivacySettings).setVisible(mAdsManager.isPrivacyOptionsRequired());
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        processAction(menuItem.getItemId());
        // Returning true marks the click as handled for the popup menu.
        return true;
    }

    public void onClick(View v) {
        int id = v.getId();
        processAction(id);
    }

    public final void setupCrashlytics(SharedPreferences prefs) {
        // On the first run the flag is cleared and crash log sending is switched on, so it
        // defaults to enabled.
        if (prefs.getBoolean("isFirstTime", true)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstTime", false);
            editor.putBoolean("sendCrashlogs", true);
            editor.apply();
        }
        // Collection follows the stored choice, which a first run sets to true.
        boolean reportsConfig = prefs.getBoolean("sendCrashlogs", true);
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(reportsConfig);
    }

    /**
     * Looks up the views once. Views whose ids end in 2 exist only in layouts with a combined row,
     * so they stay null otherwise, and every method that writes to them checks for that.
     */
    public final void setupControls() {
        mIndicatorsRow = findViewById(R.id.indicatorsRow);

        mPressureRow = findViewById(R.id.pressureRow);
        mTextPressure = findViewById(R.id.textPressure);
        mTextPressureUnits = findViewById(R.id.textPressureUnits);

        mAltitudeRow = findViewById(R.id.altitudeRow);
        mTextAltitude = findViewById(R.id.textAltitude);
        mTextAltitudeUnits = findViewById(R.id.textAltitudeUnits);
        mTextAltitudeMode = findViewById(R.id.textAltitudeMode);

        mLocationProviderIndicator = findViewById(R.id.locationProviderIndicator);
        mImageBarometerMini = findViewById(R.id.imgBarometerMini);
        mImageWifi = findViewById(R.id.imgWifi);
        mImageGPS = findViewById(R.id.imgGPS);
        mPBar = findViewById(R.id.pBar);

        // Computed once from the layout's initial visibility, before setupTextIndicators changes
        // any rows.
        mIsBothIndicatorsVisible = mPressureRow.getVisibility() == View.VISIBLE
                && mAltitudeRow.getVisibility() == View.VISIBLE;

        mCombinedRow = findViewById(R.id.combinedRow);
        if (mCombinedRow != null) {
            mTextPressure2 = findViewById(R.id.textPressure2);
            mTextAltitude2 = findViewById(R.id.textAltitude2);
            mTextAltitudeUnits2 = findViewById(R.id.textAltitudeUnits2);
            mTextAltitudeMode2 = findViewById(R.id.textAltitudeMode2);
        }

        mViewBarometer = findViewById(R.id.viewBarometer);
        // A long press marks the current pressure. It only has an effect once setupMarkerNeedle
        // has made the view long-clickable.
        mViewBarometer.setOnLongClickListener(v -> {
            markCurrentPressure();
            return true;
        });
        // Tapping the value on the dial swaps the primary and secondary pressure units.
        mViewBarometer.setOnValueClickListener(v -> changePressureUnits());

        mViewBarometerGraphRow = findViewById(R.id.barometerGraphRow);
        mPressurePlotView = findViewById(R.id.barometerGraph);
    }

    public final void setupClickListeners() {
        // Either menu button may be missing depending on the layout, so each lookup is checked for
        // null.
        ImageView butMore0 = findViewById(R.id.butMenu0);
        if (butMore0 != null)
            butMore0.setOnClickListener(this::onOptionsMenuClick);
        ImageView more = findViewById(R.id.butMenu);
        if (more != null)
            more.setOnClickListener(this::onOptionsMenuClick);

        // Views missing from the current layout are skipped, so one set of id arrays serves every
        // layout.
        for (int id : altimeterViewIds) {
            View altitudeIndicator = findViewById(id);
            if (altitudeIndicator != null)
                altitudeIndicator.setOnClickListener(this::onAltitudeClick);
        }
        for (int id : altimeterToggleViewIds) {
            View altimeterToggle = findViewById(id);
            if (altimeterToggle != null)
                altimeterToggle.setOnClickListener(this::onAltimeterToggle);
        }

        for (int id : clickableViewIds) {
            View target = findViewById(id);
            if (target != null) {
                target.setOnClickListener(this::onClick);
            }
        }
    }

    public final void updatePressureIndicator(float currentPressure) {
        // The first reading starts the animation. The task is posted, not run, so it executes
        // after mPrevPressure is assigned below.
        if (mPrevPressure == 0) {
            SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
            boolean startAnimation = prefs.getBoolean("startAnimation", true);
            if (startAnimation) {
                mTaskHandler = new Handler();
                mTaskHandler.post(mUpdatePressureTask);
            }
        }
        // Readings are divided by pressureFixCoeff only when it is above 1, and mPrevPressure
        // keeps the divided value. Callers that show mPrevPressure again multiply it back.
        if (mUnitsManager.pressureFixCoeff > 1) {
            currentPressure /= mUnitsManager.pressureFixCoeff;
        }
        mPrevPressure = currentPressure;

        // While the animation runs it controls the display, and when it ends it shows
        // mPrevPressure itself.
        if (mTaskHandler == null) {
            updateBarometerIndicator(currentPressure);
        }

        // If the newest record is 46 minutes old, 2,760,000 ms exceeds the 2,700,000 ms limit and
        // the data is reloaded. loadData then moves mLastRecordTime to the last loaded timestamp;
        // until a newer record appears, each later update reloads again. A time of 0 skips the
        // reload.
        if (mViewBarometerGraphRow.getVisibility() == View.VISIBLE && mPlotter != null) {
            if (mLastRecordTime > 0 && (System.currentTimeMillis() - mLastRecordTime) > DateUtils.MINUTE_IN_MILLIS * 45) {
                setPlotData();
                mPressurePlotView.invalidate();
            }
        }
    }

    public final void checkAlarmPermissions() {
        // Exact alarm permission exists only from API 31. When it is missing, a dialog leads to
        // the system settings screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Boolean canSchedule = am.canScheduleExactAlarms();
            if (!canSchedule) {
                AlertDialog.Builder builder = getBuilder();
                final AlertDialog dialog = builder.create();
                // The dialog is not shown once the activity is finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        }
    }

    public final AlertDialog.Builder getBuilder() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alarm_permissions_title);
        builder.setMessage(R.string.alarm_permissions_message);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // OK opens the exact-alarm settings for this package; cancel only closes the dialog.
        builder.setPositiveButton(android.R.string.ok,
                                          (dialog, which) -> {
                                              dialog.dismiss();
                                              Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                                              intent.setData(Uri.parse("package:" + getPackageName()));
                                              startActivity(intent);
                                          });
        builder.setNegativeButton(android.R.string.cancel,
                                          (dialog, which) -> {
                                              dialog.dismiss();
                                          });
        return builder;
    }

    public final void checkNotificationsPermissions(SharedPreferences prefs) {
        // Runtime notification permission exists only from API 33 and is asked for only when the
        // notification bar is enabled. Code 2 is recorded by onRequestPermissionsResult but
        // onResume acts only on code 1.
        if (prefs.getBoolean("useNotifBar", true)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(Manifest.permission.POST_NOTIFICATIONS, 2);
            }
        }
    }

    public final boolean shouldUseGPS() {
        // Defaults to false, so location-based altitude is used only when the preference turns it
        // on.
        return XBAUtility.getDefaultSharedPreferences(this).getBoolean("advAltimeterUseGPS", false);
    }

    public final void setAltitudeMode() {
        // The mode label is taken from mAltimeterModeIds at the current mode index and written to
        // both altitude rows.
        String sMode = getString(mAltimeterModeIds[mAltimeterMode]);
        mTextAltitudeMode.setText(sMode);
        if (mTextAltitudeMode2 != null) {
            mTextAltitudeMode2.setText(sMode);
        }
        // Relative mode works on pressure-derived altitude, so location updates are stopped. When
        // the manager reports inactive, updateBarometerIndicator computes altitude from pressure.
        if (mAltimeterMode == 1) // Relative
        {
            turnOffAltimeter();
            return;
        }
        // Absolute mode starts location updates only when the GPS preference is on.
        if (shouldUseGPS()) {
            turnOnAltimeter();
        }
    }

    public final void turnOnAltimeter() {
        // Returns early when updates are already running, so repeated calls do not restart the
        // manager.
        if (mLocationManager != null && mLocationManager.isActive()) {
            return;
        }

        // Fine or coarse access is enough. With neither, fine access is requested with code 1 and
        // the method returns; onResume calls it again after a grant.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 1);
            return;
        }

        // The manager is created on first use and reused after that.
        if (mLocationManager == null) {
            mLocationManager = new MBLocationManager(this);
        }

        // The provider indicator is updated even when starting fails, and the user is then asked
        // to enable location.
        boolean isSwitchingSuccessful = mLocationManager.start(this);
        updateLocationProviderIndicator(mLocationManager.locationProvider());
        if (!isSwitchingSuccessful) {
            Utils.askEnableLocation(this);
        }
    }

    public final void turnOffAltimeter() {
        // The indicator is hidden whether or not a manager exists.
        updateLocationProviderIndicator(null);

        if (mLocationManager != null) {
            mLocationManager.stop();
        }
    }

    public final void pauseAltimeter() {
        if (mLocationManager != null) {
            mLocationManager.pause();
        }
    }

    public final void resumeAltimeter() {
        if (mLocationManager != null) {
            mLocationManager.resume();
        }
    }

    public final void updateAltitudeByPressure(float pressure, boolean forceSet) {
        // Altitude is computed from pressure and mOutTemperature. The result passes the 0.5 rule
        // unless forceSet is true.
        float altitude = mUnitsManager.altitude(pressure, mOutTemperature);
        updateAltitudeIndicator(altitude, forceSet);
    }

    public final void updateAltitude(float altitude, boolean fromArchive) {
        // Converted into display units, the same way openLocationInfo converts the location
        // altitude.
        altitude = mUnitsManager.convertAltitude(altitude);
        updateAltitudeIndicator(altitude, true);
        // Archived fixes keep the progress bar spinning; only a live fix stops it.
        if (!fromArchive) {
            stopLocProviderIndicatorWaiting();
        }
    }

    public final void updateAltitudeIndicator(float altitude, boolean forceSet) {
        if (mAltimeterMode == 0) {
            // With a last value of 120.0, a new value of 120.4 is skipped and 120.6 is shown.
            // forceSet bypasses this check.
            if (forceSet || altitude - mPrevAltitude > 0.5f || mPrevAltitude - altitude > 0.5f) {
                mPrevAltitude = altitude;

                String sAltitude = mAbsAltIndicatorFormatter.format(altitude);
                mTextAltitude.setText(sAltitude);
                if (mTextAltitude2 != null) {
                    mTextAltitude2.setText(sAltitude);
                }
            }
        } else {
            // With a baseline of 120.0, an altitude of 123.456 and two decimals, the row shows
            // 3.46.
            altitude = altitude - mPrevAltitude;
            String sAltitude = mRelAltIndicatorFormatter.format(altitude);
            mTextAltitude.setText(sAltitude);
            if (mTextAltitude2 != null) {
                mTextAltitude2.setText(sAltitude);
            }
        }
    }

    public final boolean isAltimeterVisible() {
        // Altitude counts as visible when either the altitude row or the combined row is shown.
        return mAltitudeRow.getVisibility() == View.VISIBLE
                       || (mCombinedRow != null && mCombinedRow.getVisibility() == View.VISIBLE);
    }

    public final void updateBarometerIndicator(float currentPressure) {
        // Stores the value before conversion, so marking and altitude work in the stored units and
        // only the text and dial use display units.
        mCurrentPressure = currentPressure;
        float pressure = mUnitsManager.convertPressure(currentPressure);
        String strPressure = mIndicatorFormatter.format(pressure);
        mTextPressure.setText(strPressure);
        if (mTextPressure2 != null) {
            mTextPressure2.setText(strPressure);
        }
        mViewBarometer.setCurrentValue(pressure, strPressure);

        // Pressure-derived altitude is used only while no location manager is active and an
        // altitude row is visible. Without forceSet, the 0.5 rule applies.
        if (mLocationManager == null || !mLocationManager.isActive()) {
            if (isAltimeterVisible()) { // if Altitude Indicator is visible
                updateAltitudeByPressure(currentPressure, false);
            }
        }
    }

    public final void initBarometer(SharedPreferences prefs) {
        // The range is in display units, as the conversion back to millibar at the end shows.
        UnitsManager.PressureRange range = mUnitsManager.pressureRange();

        // These default normal bounds are used when the preferences are missing. A
        // NumberFormatException from the parser keeps them and is logged.
        float normalMin = 1006.584f;
        float normalMax = 1019.916f;
        try {
            normalMin = XBAUtility.parseFloat(prefs.getString("pressureMinNormal", "1006.584f"), 1006.584f);
            normalMax = XBAUtility.parseFloat(prefs.getString("pressureMaxNormal", "1019.916f"), normalMax);
        } catch (NumberFormatException ex) {
            XBAUtility.logException(this, ex, null);
        }
        // The weather icon thresholds are read in millibar and converted with convertPressureRaw,
        // like the normal bounds.
        float sunnyValue = XBAUtility.parseFloat(prefs.getString("pressureSunnyIcon", "1020"), 1020);
        float cloudyValue = XBAUtility.parseFloat(prefs.getString("pressureCloudyIcon", "990"), 990);
        float rainValue = XBAUtility.parseFloat(prefs.getString("pressureRainyIcon", "960"), 960);

        // With historical marks off, 0 and Float.MAX_VALUE are passed, which enclose every
        // positive reading.
        float histMin = 0;
        float histMax = Float.MAX_VALUE;
        if (prefs.getBoolean("showHistMinMax", false)) {
            Pair<Float, Float> histBorders = PressureDataManager.historicalMinMax(this);
            histMin = mUnitsManager.convertPressure(histBorders.first);
            histMax = mUnitsManager.convertPressure(histBorders.second);
        }

        mViewBarometer.setBarBounds(range.minValue, range.maxValue, range.tickDelta, range.numSections,
                mUnitsManager.pressureScaleFormat(), mIndicatorFormatter, mPressureUnits,
                mUnitsManager.convertPressureRaw(normalMin),
                mUnitsManager.convertPressureRaw(normalMax),
                prefs.getBoolean("showWeatherIcons", true),
                mUnitsManager.convertPressureRaw(sunnyValue),
                mUnitsManager.convertPressureRaw(cloudyValue),
                mUnitsManager.convertPressureRaw(rainValue),
                histMin,
                histMax);

        mViewBarometer.setupBackgroundSettings(prefs);
        setupMarkerNeedle(prefs);

        // With the animation on, the needle is parked at the scale minimum. The minimum in
        // millibar is stored in mCurrentPressure and mTempPressure, so the animation climbs from
        // the bottom of the scale.
        boolean startAnimation = prefs.getBoolean("startAnimation", true);
        if (startAnimation) {
            mViewBarometer.setCurrentValue(range.minValue, "");
        }
        mCurrentPressure = mUnitsManager.convertPressureToMBar(range.minValue);
        mTempPressure = mCurrentPressure;
    }

    public final SharedPreferences loadPreferences() {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        // Units are applied first because every label, formatter and the dial rebuilt below depend
        // on them.
        mUnitsManager.setPreferences(prefs);

        String sAltitudeUnits = getString(mUnitsManager.altitudeSuffixId());
        mTextAltitudeUnits.setText(sAltitudeUnits);
        if (mTextAltitudeUnits2 != null) {
            mTextAltitudeUnits2.setText(sAltitudeUnits);
        }

        int decimalDigits = mUnitsManager.pressureIndicatorPrecision();
        // The stored precision overrides the unit's default number of digits; unparsable text
        // falls back to that default.
        decimalDigits = XBAUtility.parseInt(prefs.getString("indicatorAccuracy", Integer.toString(decimalDigits)), decimalDigits);
        mIndicatorFormatter.setMaximumFractionDigits(decimalDigits);

        // Absolute altitude defaults to 0 decimals and relative altitude to 2.
        decimalDigits = XBAUtility.parseInt(prefs.getString("absAltimeterAccuracy", Integer.toString(0)), 0);
        mAbsAltIndicatorFormatter.setMaximumFractionDigits(decimalDigits);

        decimalDigits = XBAUtility.parseInt(prefs.getString("relAltimeterAccuracy", Integer.toString(2)), 2);
        mRelAltIndicatorFormatter.setMaximumFractionDigits(decimalDigits);

        mPressureUnits = getString(mUnitsManager.pressureSuffixId());
        mTextPressureUnits.setText(mPressureUnits);

        setupTextIndicators(prefs);

        // start altimeter if needed
        if (mAltimeterMode == 0 && isAltimeterVisible() && shouldUseGPS()) {
            turnOnAltimeter();
        }

        View bl = findViewById(R.id.buttonsLayout);
        // The whole buttons bar is shown or removed by a single preference.
        bl.setVisibility(prefs.getBoolean("showButtons", true) ? View.VISIBLE : View.GONE);

        mPressureThreshold = XBAUtility.parseFloat(prefs.getString("sensorSensitivity", "0.1"), 0.1f);

        // The filter is set up before initBarometer and the redisplay below, so the next reading
        // is already smoothed.
        setupFilters(prefs);

        // The dial is rebuilt with the units that were just loaded.
        initBarometer(prefs);
        setupPressureGraph(prefs);
        setupTracking(prefs);
        // An alert setup failure is logged so that it does not block the remaining steps.
        try {
            setupAlerts(prefs);
        } catch (Exception e) {
            XBAUtility.logException(this, e, null);
        }
        // The last value is shown again in the units that may have just changed. It is stored
        // after the pressureFixCoeff division, which is undone here.
        if (mPrevPressure != 0) {
            updatePressureIndicator(mPrevPressure * mUnitsManager.pressureFixCoeff);
        }

        // Widgets and the notification are refreshed so they pick up unit changes.
        BaseBarometerAppWidget.updateWidgets(this);
        updateNotificationSettings(prefs);

        // recreate runs after all settings have been applied, so the new instance starts from the
        // stored theme.
        if (mCurrentThemeId != ThemeManager.themeId(this, prefs)) {
            recreate();
        }
        // A value stored under outTemperature with a type other than float throws
        // ClassCastException, and the temperature falls back to 26.
        try {
            mOutTemperature = prefs.getFloat("outTemperature", 26);
        } catch (ClassCastException e) {
            mOutTemperature = 26;
        }
        return prefs;
    }

    public final void setupTextIndicators(SharedPreferences prefs) {
        if (prefs.getBoolean("showTextIndicators", true)) {
            if (mIndicatorsRow != null) {
                mIndicatorsRow.setVisibility(View.VISIBLE);
            }
            if (!mIsBothIndicatorsVisible) {
                // The saved mode is restored only in layouts that show one row at a time.
                mIndicatorMode = prefs.getInt("indicatorMode", 0);
                showIndicatorRow();
            } else {
                // Both rows are shown again after the indicators were turned off.
                mPressureRow.setVisibility(View.VISIBLE);
                mAltitudeRow.setVisibility(View.VISIBLE);
            }
        } else {
            mPressureRow.setVisibility(View.GONE);
            mAltitudeRow.setVisibility(View.GONE);
            if (mCombinedRow != null) {
                mCombinedRow.setVisibility(View.GONE);
            }
            if (mIndicatorsRow != null) {
                mIndicatorsRow.setVisibility(View.GONE);
            }
        }
    }

    public final void updateNotificationSettings(SharedPreferences prefs) {
        // When XBAUtility.isIconBugPresent reports true, the altitude notification option is
        // switched off and saved.
        if (prefs.getBoolean("notifShowAltitude", false) && XBAUtility.isIconBugPresent()) {
            prefs.edit().putBoolean("notifShowAltitude", false).apply();
        }
        // A notification is sent only when tracking and the notification bar are both on and a
        // reading exists. Otherwise any existing notification is removed.
        if (prefs.getBoolean("pressureTracking", true) && prefs.getBoolean("useNotifBar", true)) {
            if (mPrevPressure != 0) {
                BarometerNotificationManager.sendNotification(this, mPrevPressure);
            }
        } else {
            BaseBarometerNotificationManager.removeNotification(this);
        }
    }

    public final void setupTracking(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean("pressureTracking", true)) {
            // The default interval of 3600000 ms is one hour. Comparing it with
            // previousTrackingInterval detects a change made in settings.
            long trackingInterval = XBAUtility.parseLong(prefs.getString("trackingInterval", "3600000"), 3600000);
            boolean bIntervalChanged = trackingInterval != prefs.getLong("previousTrackingInterval", 3600000);
            boolean bLoggerRunning = prefs.getBoolean("isLoggerRunning", false);
            boolean bRunLogger = !bLoggerRunning;

            if (bLoggerRunning) {
                boolean bUseAlarmClock = prefs.getBoolean("useAlarmClock", false);
                boolean bPrevUseAlarmClock = prefs.getBoolean("previousUseAlarmClock", false);
                // While the logger runs, a change of interval or of the alarm clock option stops
                // it and stores the new values, and it is started again below. For example, going
                // from 3600000 to 1800000 restarts it.
                if (bIntervalChanged || bUseAlarmClock != bPrevUseAlarmClock) {
                    stopPressureLogger();
                    editor.putLong("previousTrackingInterval", trackingInterval);
                    editor.putBoolean("previousUseAlarmClock", bUseAlarmClock);
                    bRunLogger = true;
                }
            }
            if (bRunLogger) {
                // The toast appears only when the interval differs from the stored previous one.
                // Starting a logger that was not running does not rewrite the previous values.
                runPressureLogger(bIntervalChanged);
                editor.putBoolean("isLoggerRunning", true);
            }
        } else {
            // Turning tracking off stops a running logger, and the flag is written as false either
            // way.
            if (prefs.getBoolean("isLoggerRunning", false)) {
                stopPressureLogger();
            }
            editor.putBoolean("isLoggerRunning", false);
        }
        editor.apply();
    }

    public final void setupFilters(SharedPreferences prefs) {
        // When smoothing is off the filter is dropped, so turning it back on creates a fresh one.
        // While it stays on, the existing filter is kept and only reconfigured.
        if (!prefs.getBoolean("smoothingFilter", false)) {
            if (mDataFilter != null)
                mDataFilter = null;
            return;
        }
        if (mDataFilter == null) {
            mDataFilter = new WeightedFilter();
        }
        mDataFilter.setupFilter(prefs);
    }

    public final void setupAlerts(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getBoolean("alerts", false)) {
            float alertValue = XBAUtility.parseFloat(prefs.getString("alertValue", "0"), 0);
            // An alert value of 0, the default, stops a running alerts service instead of starting
            // one.
            if (alertValue == 0) {
                boolean alertsRunning = prefs.getBoolean("isAlertsRunning", false);
                if (alertsRunning) {
                    stopAlertsLogger();
                    editor.putBoolean("isAlertsRunning", false);
                }
            } else {
                boolean bLoggerRunning = prefs.getBoolean("isAlertsRunning", false);
                boolean bRunLogger = !bLoggerRunning;
                // A running service is restarted only when its interval has changed from the
                // stored previous one.
                if (bLoggerRunning) {
                    long alertsInterval = XBAUtility.parseLong(prefs.getString("alertsInterval", "3600000"), 3600000);
                    boolean bIntervalChanged = alertsInterval != prefs.getLong("previousAlertsInterval", 3600000);
                    if (bIntervalChanged) {
                        stopAlertsLogger();
                        editor.putLong("previousAlertsInterval", alertsInterval);
                        bRunLogger = true;
                    }
                }
                // The actual start waits for the next reading in onValueChanged, where
                // runAlertsLogger needs the pressure.
                mRunAlertsLogger = bRunLogger;
            }
        } else {
            boolean alertsRunning = prefs.getBoolean("isAlertsRunning", false);
            if (alertsRunning) {
                stopAlertsLogger();
                editor.putBoolean("isAlertsRunning", false);
            }
        }
        editor.apply();
    }

    public final void setupPressureGraph(SharedPreferences prefs) {
        if (prefs.getBoolean("pressureGraph", false)) {
            try {
                if (mViewBarometerGraphRow.getVisibility() != View.VISIBLE) {
                    mViewBarometerGraphRow.setVisibility(View.VISIBLE);
                }
                // Chart setup failures are logged and leave the row visible.
                initBarometerChart(prefs);
                mPressurePlotView.invalidate();
            } catch (Exception e) {
                XBAUtility.logException(this, e, null);
            }
        } else {
            // With the graph off, the plotter is cleared both here and in the view, which also
            // makes updatePressureIndicator skip its refresh.
            mPressurePlotView.plotter = null;
            mPlotter = null;
            mViewBarometerGraphRow.setVisibility(View.GONE);
        }
    }

    public final void showIndicatorRow() {
        switch (mIndicatorMode) {
            case 0:
                mPressureRow.setVisibility(View.VISIBLE);
                mCombinedRow.setVisibility(View.GONE);
                mAltitudeRow.setVisibility(View.GONE);
                // Pressure-only mode stops location updates, since no altitude is shown.
                turnOffAltimeter();
                break;
            case 1:
                mPressureRow.setVisibility(View.GONE);
                mCombinedRow.setVisibility(View.GONE);
                mAltitudeRow.setVisibility(View.VISIBLE);
                // Without a location manager, the altitude row is filled from the current pressure
                // right away, forced past the 0.5 rule.
                if (mLocationManager == null) {
                    updateAltitudeByPressure(mCurrentPressure, true);
                }
                setAltitudeMode();
                break;
            default:
                mPressureRow.setVisibility(View.GONE);
                mAltitudeRow.setVisibility(View.GONE);
                mCombinedRow.setVisibility(View.VISIBLE);
                if (mLocationManager == null) {
                    updateAltitudeByPressure(mCurrentPressure, true);
                }
                setAltitudeMode();
                break;
        }
    }

    public final void updateLocationProviderIndicator(String locationProvider) {
        if (locationProvider == null) {
            // A null provider hides all provider icons. INVISIBLE keeps the progress bar's space
            // in the layout.
            mLocationProviderIndicator.setVisibility(View.GONE);
            mImageWifi.setVisibility(View.GONE);
            mImageGPS.setVisibility(View.GONE);
            mPBar.setVisibility(View.INVISIBLE);
        } else {
            mLocationProviderIndicator.setVisibility(View.VISIBLE);
            mPBar.setVisibility(View.VISIBLE);
            // The GPS provider shows the GPS icon; any other provider shows the wifi icon. The
            // progress bar spins until a live fix arrives.
            if (locationProvider.equals(LocationManager.GPS_PROVIDER)) {
                mImageBarometerMini.setVisibility(View.GONE);
                mImageWifi.setVisibility(View.GONE);
                mImageGPS.setVisibility(View.VISIBLE);
            } else {
                mImageBarometerMini.setVisibility(View.GONE);
                mImageGPS.setVisibility(View.GONE);
                mImageWifi.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void stopLocProviderIndicatorWaiting() {
        // Called when a live fix arrives, so the progress bar stops spinning once a real altitude
        // is shown.
        if (mPBar.getVisibility() == View.VISIBLE) {
            mPBar.setVisibility(View.INVISIBLE);
        }
    }

    public final void saveIndicatorRowMode() {
        SharedPreferences.Editor editor = XBAUtility.getDefaultSharedPreferences(this).edit();
        editor.putInt("indicatorMode", mIndicatorMode);
        editor.apply();
    }

    public final void initBarometerChart(SharedPreferences prefs) {
        // The plotter and its axis and line colours are created once. Fill is applied on every
        // call, so a preference change takes effect on resume.
        if (mPlotter == null) {
            mPlotter = new Plotter();
            mPlotter.setAxisParams(0.5f, Color.WHITE);
            mPlotter.setPlotParams(2, Color.parseColor("#5d677c"));
        }
        boolean isGraphFillEnabled = prefs.getBoolean("miniGraphFill", true);
        if (isGraphFillEnabled) {
            mPlotter.setFillColor(Color.parseColor("#5e80b0"));
        } else {
            mPlotter.disableGraphFill();
        }
        mPressurePlotView.plotter = mPlotter;
        // The labels use the pressure formatter, so they follow the indicator precision.
        mPlotter.setLabelsParams(-1, -1, mIndicatorFormatter);
        setPlotData();
    }

    public final void setPlotData() {
        boolean hasData = false;
        Pair<long[], float[]> data = loadData();
        // An empty or missing series shows the no-data warnings instead of a plot.
        if (data != null && data.second.length != 0) {
            mPlotter.setPlotValues(data.second, PressurePresentationProvider.createLabels(data.first, true));
            hasData = true;
        }
        if (!hasData) {
            mPlotter.setNoDataWarnings(getResources().getStringArray(R.array.no_data_warnings));
        }
    }

    public final Pair<long[], float[]> loadData() {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        // The default period of 345600000 ms is four days.
        long timeInterval = XBAUtility.parseLong(prefs.getString("miniGraphPeriod", "345600000"), 345600000);
        Pair<long[], float[]> data = null;
        try {
            data = PressureDataManager.loadDataForPeriod(this, timeInterval, mUnitsManager);
            if (data == null) {
                return null;
            }

            // mLastRecordTime takes the last timestamp of the loaded series and drives the
            // 45-minute refresh in updatePressureIndicator.
            if (data.first.length > 0) {
                mLastRecordTime = data.first[data.first.length - 1];
            }
        } catch (Exception ex) {
            XBAUtility.logException(this, ex, null);
        }
        return data;
    }

    public final void runPressureLogger(boolean showToast) {
        // The foreground service is started first, when ServicesUtils reports that one is used,
        // and then the logger service is started with its interval preference key.
        if (ServicesUtils.useForegroundService()) {
            ServicesUtils.runForegroundService(this);
        }
        ServicesUtils.runService(this, ServicesUtils.LOGGER_SERVICE_ID, "trackingInterval", true);

        if (showToast) {
            Toast.makeText(this, R.string.toast_logger_run, Toast.LENGTH_SHORT).show();
        }
    }

    public final void stopPressureLogger() {
        ServicesUtils.stopService(this, ServicesUtils.LOGGER_SERVICE_ID);
        // The foreground service is stopped together with the logger, under the same
        // ServicesUtils.useForegroundService check used to start it.
        if (ServicesUtils.useForegroundService())
            ServicesUtils.stopForegroundService(this);
    }

    public final void runAlertsLogger(float pressure) {
        // The current pressure is saved as the alert reference, and the running flag is set before
        // the service starts, so setupAlerts sees it on the next resume.
        PressureDataManager.saveAlertValue(this, pressure);
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("isAlertsRunning", true).apply();
        ServicesUtils.runService(this, ServicesUtils.ALERT_SERVICE_ID, "alertsInterval", false);
    }

    public final void stopAlertsLogger() {
        ServicesUtils.stopService(this, ServicesUtils.ALERT_SERVICE_ID);
    }

    public final void setupMarkerNeedle(SharedPreferences prefs) {
        mViewBarometer.setupNeedleColors(prefs.getInt("needleColor", Color.BLUE), prefs.getInt("needleMarkerColor", Color.RED));

        boolean showMarker = prefs.getBoolean("showMarker", false);
        // With the marker off, long presses are disabled and the marker is hidden with
        // ABSENT_VALUE.
        if (!showMarker) {
            mViewBarometer.setLongClickable(false);
            mViewBarometer.setMarkedValue(BarometerView.ABSENT_VALUE, "");
        } else {
            mViewBarometer.setLongClickable(true);
            // The marked value is stored in base units, default 970, and converted for display. A
            // timestamp of -1 means none was recorded, so no time is shown.
            float pressure = prefs.getFloat("markedValue", 970);
            long timeStamp = prefs.getLong("markedTimeStamp", -1);
            String timeStampStr = "";
            if (timeStamp != -1) {
                timeStampStr = UnitsManager.timeStampToStr(this, timeStamp, false);
            }
            pressure = mUnitsManager.convertPressure(pressure);
            mViewBarometer.setMarkedValue(pressure, timeStampStr);
        }
    }

    public final void markCurrentPressure() {
        // Only the displayed value is converted. The stored value stays in base units, so the
        // marker remains correct after a unit change.
        float pressure = mUnitsManager.convertPressure(mCurrentPressure);
        long timeStamp = System.currentTimeMillis();
        mViewBarometer.setMarkedValue(pressure, UnitsManager.timeStampToStr(this, timeStamp, false));

        SharedPreferences.Editor editor = XBAUtility.getDefaultSharedPreferences(this).edit();
        editor.putFloat("markedValue", mCurrentPressure);
        editor.putLong("markedTimeStamp", timeStamp);
        editor.apply();
    }

    public final void changePressureUnits() {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        // Swaps the primary and secondary units. If the primary is index 2 and the secondary is
        // "5", the primary becomes "5" and the secondary "2".
        int currentIndex = mUnitsManager.pressureUnits();
        String newUnit = prefs.getString("pressureUnitsSecondary", "0");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pressureUnits", newUnit).apply();
        newUnit = String.valueOf(currentIndex);
        editor.putString("pressureUnitsSecondary", newUnit).apply();

        // Reloading applies the new units to the dial, the text rows and the stored marker.
        loadPreferences();
    }

    public final void processAction(int resourceId) {
        Intent newActivityIntent;
        switch (resourceId) {
            case R.id.butAltimeter:
                newActivityIntent = new Intent(this, AltimeterActivity.class);
                break;
            case R.id.barometerGraph:
            case R.id.butGraph: {
                // The graph and data table screens load an interstitial ad before opening.
                mAdsManager.loadInterstitialAd();
                newActivityIntent = new Intent(this, GraphActivity.class);
                break;
            }
            case R.id.butAltitudeGraph: {
                mAdsManager.loadInterstitialAd();
                newActivityIntent = new Intent(this, GraphActivity.class);
                // PressureMode false makes the graph screen open for altitude instead of pressure.
                newActivityIntent.putExtra("PressureMode", false);
                break;
            }
            case R.id.butDataTable:
                mAdsManager.loadInterstitialAd();
                newActivityIntent = new Intent(this, DataTableActivity.class);
                break;
            case R.id.butExportPrefs:
                Utils.exportSettings(this);
                return;
            case R.id.butImportPrefs:
                importSettingsCommand();
                return;
            case R.id.butOpenForum:
                XBAUtility.openURLSafely(this, getString(R.string.forum_url));
                return;
            case R.id.butOpenFaq:
                XBAUtility.openURLSafely(this, getString(R.string.faq_url));
                return;
            case R.id.butFeedback:
                Utils.sendFeedback(this);
                return;
            case R.id.butRating:
                XBAUtility.openURLSafely(this, "market://details?id=org.zalnovio.mubarometer");
                return;
            case R.id.locationProviderIndicator:
                openLocationInfo();
                return;
            case R.id.butPrivacySettings:
                openPrivacySettings();
                return;
            case R.id.butCopyright:
                newActivityIntent = new Intent(this, AboutActivity.class);
                break;
            case R.id.butHelp:
                newActivityIntent = new Intent(this, HelpActivity.class);
                break;
            case R.id.butSettings:
                newActivityIntent = new Intent(this, PreferencesActivity.class);
                break;
            // Any id without its own case, including butInfo, opens the sensor info.
            default:
                openSensorInfo();
                return;
        }
        // Start failures are logged rather than allowed to crash the activity.
        try {
            startActivity(newActivityIntent);
        } catch (Exception e) {
            XBAUtility.logException(this, e, null);
        }
    }

    public final void openPrivacySettings() {
        // The privacy options form is shown with a listener that ignores its result.
        ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener = e -> {};
        UserMessagingPlatform.showPrivacyOptionsForm(this, onConsentFormDismissedListener);
    }

    public final void openSensorInfo() {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sensor info screen opens only when a pressure sensor exists. Failures to start it
        // are ignored; without a sensor, an alert explains why.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
            try {
                startActivity(new Intent(this, SensorInfoActivity.class));
            } catch (Exception ignored) {
            }
            return;
        }
        XBAUtility.showAlert(this, R.string.no_sensor_error_title, R.string.no_sensor_error_description,
                android.R.drawable.ic_dialog_alert);
    }

    public final void openLocationInfo() {
        // Without a manager or a known location, an alert is shown instead of the info screen.
        if (mLocationManager == null || mLocationManager.location() == null) {
            XBAUtility.showAlert(this, R.string.altimeter_message, R.string.li_location_is_unknown,
                    android.R.drawable.ic_dialog_alert);
            return;
        }
        ArrayList<String> locationInfo = new ArrayList<>();
        Location loc = mLocationManager.location();

        // The list order is fixed: latitude, longitude, altitude with units, provider, then
        // satellite count. LocationInfoActivity reads it by position.
        locationInfo.add(PressurePresentationProvider.convertLatitude(loc.getLatitude())); // lat
        locationInfo.add(PressurePresentationProvider.convertLongitude(loc.getLongitude())); // long
        float locationAltitudeM = mLocationManager.altitude();
        locationAltitudeM = mUnitsManager.convertAltitude(locationAltitudeM);
        locationInfo.add(String.format("%s %s", mAbsAltIndicatorFormatter.format(locationAltitudeM),
                getString(mUnitsManager.altitudeSuffixId()))); // altitude
        locationInfo.add(mLocationManager.locationProvider()); // provider
        int satellitesCount = mLocationManager.satellitesNumber();
        // A satellite count of 0 is passed as null rather than "0".
        locationInfo.add(satellitesCount == 0 ? null : Integer.toString(satellitesCount)); // satellites count

        Intent infoIntent = new Intent(this, LocationInfoActivity.class);
        infoIntent.putExtra("keyLocationInfo", locationInfo);

        startActivity(infoIntent);
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

    public final void importSettingsCommand() {
        // Lets the user pick a file of any type. The result returns to onActivityResult with code
        // 12354.
        Intent chooseFileIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        chooseFileIntent.setType("*/*");
        chooseFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(chooseFileIntent, 12354);
    }

    public final void importPrefs(Uri sFile) {
        if (sFile == null) {
            return;
        }

        String strResult = Utils.importSettings(this, sFile);
        // A null result means the import succeeded, so all settings are reloaded. Any other text
        // is shown in the error toast.
        if (strResult == null) {
            loadPreferences();
        } else {
            String str = getString(R.string.import_prefs_error_format, strResult);
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }

    public final void requestPermission(String permission, int code) {
        // Both branches request the single permission. The outcome returns in
        // onRequestPermissionsResult with the given code.
        if (shouldShowRequestPermissionRationale(permission)) {
            requestPermissions(new String[]{permission}, code);
        } else {
            requestPermissions(new String[]{permission}, code);
        }
    }

    /**
     * Shows an {@link AlertDialog} telling that no sensor is available and
     * offering to open the data sources settings.
     *
     * @param activity The {@link Activity} that shows this alert dialog.
     * @param titleId  title string resource
     * @param messageId message string resource
     * @param iconId   icon resource, or -1 for none
     */
    public final void showSensorAlert(final Activity activity, int titleId, int messageId, int iconId) {
        // No dialog is built for an activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // open settings for source selection
            Intent intent = new Intent(activity, PreferencesActivity.class);
            // This extra makes PreferencesActivity open directly on the data sources screen.
            intent.putExtra("dataSourcesScreen", true);
            activity.startActivity(intent);
        });
        builder.create().show();
    }

}
