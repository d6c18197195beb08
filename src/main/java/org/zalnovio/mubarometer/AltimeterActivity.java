/*
 * Shows a barometric altimeter: each pressure reading is corrected, compared with a stored
 * reference pressure and altitude, and turned into a relative elevation and an absolute altitude
 * that appear on a dial and in text fields. The reference comes from the first reading after
 * start, with its altitude derived from pressure and outside temperature, or, when the GPS
 * preference is on, from the altitude that MBLocationManager delivers. onResume loads preferences,
 * which may call start, then registers the sensor and starts a one-second timer showing the time
 * elapsed since the reference. onPause undoes this and saves the reference state.
 */
package org.zalnovio.mubarometer;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.zalnovio.xbalib.XBAUtility;

public class AltimeterActivity extends BaseAdsActivity
    implements SensorEventListener, View.OnClickListener, MBLocationManager.MBLocationManagerListener
{
    public BarometerView   mViewAltimeter;
    public View mLocationProviderIndicator = null;
    public ImageView mImageBarometerMini = null;
    public ImageView mImageWifi = null;
    public ImageView mImageGPS = null;
    public ProgressBar mPBar = null;

    public EditText mTextOutTemperature;
    public TextView mTextRefPressure;
    public TextView mTextCurPressure;
    public TextView mTextDiffPressure;
    public TextView mTextRefAltitude;
    public TextView mTextRelElevation;
    public TextView mTextAbsAltitude;
    public TextView mTextStartDate;
    public TextView mTextTimer;

    public Button mButPauseResume;

    public TextView mHint;

    /**
     * DecimalFormat caps the fraction digits in loadPreferences, which also lowers the minimum to
     * the same count, so with accuracy 2 the value 12.3456 prints as "12.35".
     */
    public final DecimalFormat mIndicatorFormatter = new DecimalFormat("0.000000000");
    public final DecimalFormat mAbsAltIndicatorFormatter = new DecimalFormat("0.000000000");
    public final DecimalFormat mRelAltIndicatorFormatter = new DecimalFormat("0.000000000");

    public SensorManager mSensorManager = null;
    public final UnitsManager  mUnitsManager = new UnitsManager();

    public MBLocationManager mLocationManager = null;

    /**
     * Dial bounds in display units, taken from the units altitude range; updateHintVisibility
     * compares against them.
     */
    public float  mMinHeight = 0.0f;
    public float  mMaxHeight = 0.0f;
    /**
     * Latest corrected reading in kPa, or 0 until a reading arrives after start clears it.
     */
    public float  mPrevPressure = 0.0f;    // kPa
    /**
     * Zero means no reference yet: the next processValue call adopts its reading as the reference.
     */
    public float   mRefPressure = 0.0f;    // kPa
    /**
     * A value at or below -1000 marks the reference altitude as unset, which makes loadPreferences
     * call start.
     */
    public float   mRefAltitude = -1000.0f;// m
    public float   mOutTemperature = 26.0f;// C
    /**
     * Zero keeps the timer task from writing the elapsed time.
     */
    public long    mRefTimestamp = 0;
    public boolean mIsPaused = false;
    public boolean mIsMarkerEnabled = true;

    /**
     * Static, so it outlives this instance. It is set to a granted request code by
     * onRequestPermissionsResult and reset to -1 in onResume after it is read.
     */
    public static int PENDING_PERMISSION_REQUEST = -2;
 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
       mBackgroundImageId = R.id.imgAltimeterActivityBackground;
       super.onCreate(savedInstanceState);
       setContentView(R.layout.altimeter_layout);

       setupControls();

       setupAdView();

       // Any pending run of the task is cleared; the loop is only started from onResume.
       mTimerHandler = new Handler();
       mTimerHandler.removeCallbacks(mTimerTask);
    }

    @Override
    public void onResume()
    {
       super.onResume();

       // location permission was granted for request code 2
       if(PENDING_PERMISSION_REQUEST == 2)
           startLocationManager();
       // Reset so that a single grant starts the location lookup only once.
       PENDING_PERMISSION_REQUEST = -1;

       // Preferences load before the sensor is registered, so units, formatters and the reference
       // are ready when the first reading arrives.
       loadPreferences();

       setSensor();

       // The task reposts itself every second until onPause removes it.
       mTimerHandler.post(mTimerTask);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mTimerHandler.removeCallbacks(mTimerTask);

        // setSensor, called from onResume, has already created the manager, so it is not null
        // here.
        mSensorManager.unregisterListener(this);

        savePreferences();
    }

    @Override
    public void onDestroy()
    {
        if(mSensorManager !=  null)
           mSensorManager.unregisterListener(this);

        // A lookup still waiting for its first fix ends with the screen.
        if(mLocationManager != null)
           mLocationManager.stop();

        if(mTimerHandler != null)
           mTimerHandler.removeCallbacks(mTimerTask);
        mTimerHandler = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View view)
    {
        // Plus and minus change the outside temperature by one display unit; the barometer button
        // closes this screen.
        switch(view.getId())
        {
        case R.id.altButStart:
           start();
           break;
        case R.id.altButPauseResume:
           pauseResume();
           break;
        case R.id.altButBarometer:
           finish();
           break;
        case R.id.altButPlus:
           updateTemperature(1);
           break;
        case R.id.altButMinus:
           updateTemperature(-1);
           break;
        case R.id.altButSettings:
           openAltimeterPrefs();
           break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // not used
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Readings are dropped while paused, so mPrevPressure keeps the last value taken before
        // the pause.
        if(!mIsPaused && Sensor.TYPE_PRESSURE == event.sensor.getType())
           processValue(event.values[0]);
    }

    @Override
    public void onLocationChanged(Location location)
    {
    }

    @Override
    public void onProviderDisable(String provider)
    {
        // Resets the indicator to the barometer icon and stops the lookup.
        stopLocationManager();
    }

    @Override
    public void onAltitudeChanged(float altitude, boolean fromArchive)
    {
        updateLocationProviderIndicator(mLocationManager.locationProvider());
        stopLocProviderIndicatorWaiting();

        mLocationManager.stop();
        mRefAltitude = altitude;
        mRefPressure = mPrevPressure;
        showRefValues();
    }

    private void setupControls()
    {
        mViewAltimeter = findViewById(R.id.viewAltimeter);
        mViewAltimeter.setType(PressurePresentationProvider.ProviderType.altimeter);

        mLocationProviderIndicator = findViewById(R.id.locationProviderIndicator);
        mImageBarometerMini = findViewById(R.id.imgBarometerMini);
        mImageWifi = findViewById(R.id.imgWifi);
        mImageGPS = findViewById(R.id.imgGPS);
        mPBar = findViewById(R.id.pBar);
        // Starts with the barometer icon and no progress spinner.
        updateLocationProviderIndicator(null);

        mTextOutTemperature = findViewById(R.id.altTextTemperature);
        mTextOutTemperature.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event)
            {
                // On Enter or Done, the text is parsed in display units, falls back to the current
                // temperature and is stored in Celsius. Returning false lets the default editor
                // action still run. The new value takes effect at the next reading.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE))
                {
                    try
                    {
                        float deflt = mUnitsManager.temperatureFromC(mOutTemperature);
                        float val = XBAUtility.parseFloat(mTextOutTemperature.getText().toString(), deflt);
                        mOutTemperature = mUnitsManager.temperatureToC(val);
                    }
                    catch(ClassCastException ignored){}
                }
                return false;
            }
        });

        mTextRefPressure = findViewById(R.id.altTextRefPressure);
        mTextCurPressure = findViewById(R.id.altCurPressure);
        mTextDiffPressure = findViewById(R.id.altDiffPressure);
        mTextRefAltitude = findViewById(R.id.altTextRefLatitude);
        mTextRelElevation = findViewById(R.id.altRelElevation);
        mTextAbsAltitude = findViewById(R.id.altAbsAltitude);
        mTextStartDate = findViewById(R.id.altTextStartDate);
        mTextTimer = findViewById(R.id.altTextTime);

        mButPauseResume = findViewById(R.id.altButPauseResume);

        mHint = findViewById(R.id.altHint);

        ImageView img = findViewById(R.id.altButPlus);
        img.setOnClickListener(this);
        img = findViewById(R.id.altButMinus);
        img.setOnClickListener(this);

        Button but = findViewById(R.id.altButStart);
        but.setOnClickListener(this);

        mButPauseResume.setOnClickListener(this);

        img = findViewById(R.id.altButBarometer);
        img.setOnClickListener(this);
        img = findViewById(R.id.altButSettings);
        img.setOnClickListener(this);
    }

    public final void setSensor()
    {
       if(mSensorManager == null)
           mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

       // With no pressure sensor, getDefaultSensor yields null and registerListener returns false,
       // which raises the alert.
       Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
       if(!mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI))
           XBAUtility.showAlert(this, R.string.no_sensor_error_title,
               R.string.no_sensor_error_description, android.R.drawable.ic_dialog_alert);  // no sensor found
    }

    public final void loadPreferences()
    {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        // Units go first, because every precision, suffix and range read below depends on them.
        mUnitsManager.setPreferences(prefs);

        String appDefaultAccuracy = Integer.toString(mUnitsManager.pressureIndicatorPrecision());

        initAltimeter(prefs);

        int accuracy = XBAUtility.parseInt(prefs.getString("indicatorAccuracy", appDefaultAccuracy), mUnitsManager.pressureIndicatorPrecision());
        mIndicatorFormatter.setMaximumFractionDigits(accuracy);

        // Absolute altitude defaults to 0 fraction digits and relative elevation to 2.
        accuracy = XBAUtility.parseInt(prefs.getString("absAltimeterAccuracy", "0"), 0);
        mAbsAltIndicatorFormatter.setMaximumFractionDigits(accuracy);
        accuracy = XBAUtility.parseInt(prefs.getString("relAltimeterAccuracy", "2"), 2);
        mRelAltIndicatorFormatter.setMaximumFractionDigits(accuracy);

        TextView textView;

        String units = getString(mUnitsManager.pressureSuffixId());
        textView = findViewById(R.id.altTextRefPressureUnits);
        textView.setText("P, " + units + " :");

        units = getString(mUnitsManager.altitudeSuffixId());
        textView = findViewById(R.id.altTextRefAltitudeUnits);
        textView.setText("h, " + units + " :");

        float defTemp = 26.0f;
        mOutTemperature = getFloatSafety(prefs, "outTemperature", defTemp);
        updateTemperatureIndicator(mUnitsManager.temperatureFromC(mOutTemperature));
        textView = findViewById(R.id.altTemperatureUnits);
        textView.setText(getString(mUnitsManager.temperatureSuffixId()));

        // getLong throws ClassCastException when the key holds another type; the timestamp then
        // falls back to 0.
        try
        {
            mRefTimestamp = prefs.getLong("refTimestamp", 0);
        }
        catch(ClassCastException ignored)
        {
            mRefTimestamp = 0;
        }

        mRefPressure = getFloatSafety(prefs, "refPressure", 0.0f);
        mRefAltitude = getFloatSafety(prefs, "refAltitude", -1000.0f);

        // If altimeter was not setup to any time - start.
        if(mRefPressure == 0.0f || mRefAltitude <= -1000.0f)
            start();
        else
            showRefValues();
    }

    public final void initAltimeter(SharedPreferences preferences)
    {
        UnitsManager.PressureRange range = mUnitsManager.altitudeRange();

        mMinHeight = range.minValue;
        mMaxHeight = range.maxValue;
        // The last two arguments widen the range by one on each side; for example, 0..1000 becomes
        // -1..1001.
        mViewAltimeter.setBarBounds(range.minValue, range.maxValue, range.tickDelta, range.numSections,
                mUnitsManager.pressureScaleFormat(), mIndicatorFormatter, getString(mUnitsManager.altitudeSuffixId()),
                BarometerView.ABSENT_VALUE, BarometerView.ABSENT_VALUE, false, 0f, 0f, 0f,
                range.minValue-1f, range.maxValue+1f);
        mViewAltimeter.setupBackgroundSettings(preferences);
        setupMarkerNeedle(preferences);
    }

    private void setupMarkerNeedle(SharedPreferences preferences)
    {
        // When the marker is enabled, showRefValues sets it; when disabled, any existing mark is
        // cleared here.
        mIsMarkerEnabled = preferences.getBoolean("altimeterShowMarker", true);
        mViewAltimeter.setupNeedleColors(preferences.getInt("needleColor", Color.BLUE), preferences.getInt("needleMarkerColor", Color.RED));
        if(!mIsMarkerEnabled)
            mViewAltimeter.setMarkedValue(BarometerView.ABSENT_VALUE, "");
    }

    /**
     * Returns defaultValue when the key holds a non-float value, for example one saved as a
     * String, instead of throwing.
     */
    public final float getFloatSafety(SharedPreferences prefs, String key, float defaultValue)
    {
        float v;
        try
        {
            v = prefs.getFloat(key, defaultValue);
        }
        catch(ClassCastException ignored)
        {
            v = defaultValue;
        }
        return v;
    }

    public final void savePreferences()
    {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = prefs.edit();
        // The keys match those read in loadPreferences, so the reference survives a restart.
        e.putFloat("outTemperature", mOutTemperature).apply();
        e.putLong("refTimestamp", mRefTimestamp).apply();
        e.putFloat("refPressure", mRefPressure).apply();
        e.putFloat("refAltitude", mRefAltitude).apply();
    }

    /**
     * Steps in display units and stores Celsius, then recomputes altitudes at once. For example,
     * at 26 °C shown in Celsius, +1 stores 27.
     */
    public final void updateTemperature(int delta)
    {
        float temp = mUnitsManager.temperatureFromC(mOutTemperature);
        temp += delta;
        updateTemperatureIndicator(temp);
        mOutTemperature = mUnitsManager.temperatureToC(temp);
        calcAltitudes();
    }

    public Handler mTimerHandler = null;
    public Runnable mTimerTask = new Runnable()
    {
        @Override
        public void run()
        {
            // Elapsed time is now minus the reference timestamp; 90000 ms after start is formatted
            // by UnitsManager.
            if(mRefTimestamp != 0)
            {
                long curTime = System.currentTimeMillis();
                mTextTimer.setText(mUnitsManager.timeMillisToStr(curTime - mRefTimestamp));
            }
            mTimerHandler.postDelayed(mTimerTask, 1000);
        }
    };

    public final void start()
    {
        mRefTimestamp = System.currentTimeMillis();
        mTextStartDate.setText(UnitsManager.timeStampToStr(this, mRefTimestamp, false));

        // pause now to avoid auto refresh altitude in case reference value differs from currently calculated
        mIsPaused = true;
        // pauseResume flips the flag back, so start always leaves measuring running, with the
        // button offering pause.
        pauseResume();

        // With GPS, the old reference stays until onAltitudeChanged replaces it. Without GPS,
        // zeroing both pressures makes the next reading the reference, with its altitude computed
        // barometrically.
        if(shouldUseGPS())
        {
            startLocationManager();
        }
        else
        {
            mRefPressure = 0.0f;
            mPrevPressure = 0.0f;   // pressure will be taken from reverse barometer
            stopLocationManager();
        }
    }

    public final void pauseResume()
    {
        mIsPaused = !mIsPaused;
        // The label names the action the button will take, not the current state.
        mButPauseResume.setText(mIsPaused ? R.string.alt_resume : R.string.alt_pause);
    }

    public final void updateTemperatureIndicator(float temperature)
    {
        mTextOutTemperature.setText(Integer.toString(Math.round(temperature)));
    }

    private void processValue(float pressureInKPA)
    {
        float fixedPressure = pressureInKPA;
        // Readings are divided only when the coefficient exceeds 1; for example, 1013 with a
        // coefficient of 10 gives 101.3.
        if(mUnitsManager.pressureFixCoeff > 1.0f)
            fixedPressure /= mUnitsManager.pressureFixCoeff;

         mPrevPressure = fixedPressure;
        if(mRefPressure == 0.0f)
        {
            // The first reading after a reset becomes the reference. Its altitude comes from
            // pressure and temperature alone.
            mRefPressure = mPrevPressure;
            mRefAltitude = (float)UnitsManager.barometricElevation(mRefPressure, mOutTemperature);
            showRefValues();
        }

        float pressure = mUnitsManager.convertPressure(fixedPressure);

        String value = mIndicatorFormatter.format(pressure);
        mTextCurPressure.setText(value);

        // Both pressures carry the offset, so their difference is converted without it.
        mTextDiffPressure.setText(mIndicatorFormatter.format(mUnitsManager.convertPressureRaw(fixedPressure-mRefPressure)));

        calcAltitudes();
    }

    /**
     * Shows the reference as the current state: the dial needle, the reference and absolute fields
     * all show the reference altitude, and the relative elevation reads 0.
     */
    public final void showRefValues()
    {
        float convRefAltitude = mUnitsManager.convertAltitude(mRefAltitude);
        updateHintVisibility(convRefAltitude);
        String value = mAbsAltIndicatorFormatter.format(convRefAltitude);
        if(mIsMarkerEnabled)
            mViewAltimeter.setMarkedValue(convRefAltitude, value);

        mViewAltimeter.setCurrentValue(convRefAltitude, value);

        mTextRefPressure.setText(mIndicatorFormatter.format(mUnitsManager.convertPressure(mRefPressure)));
        mTextRefAltitude.setText(value);
        mTextRelElevation.setText(mAbsAltIndicatorFormatter.format(0d));
        mTextAbsAltitude.setText(value);
        mTextStartDate.setText(UnitsManager.timeStampToStr(this, mRefTimestamp, false));
    }

    public final void calcAltitudes()
    {
        // The result is in metres, since it is added to mRefAltitude before unit conversion.
        double relElevation = UnitsManager.barometricElevation(mRefPressure, mPrevPressure, mOutTemperature);
        // Returning early keeps the previous display; for example, 0.3 m changes nothing. Right
        // after a reference is set, both pressures are equal, so the fields from showRefValues
        // stay.
        if(Math.abs(relElevation) < 0.5) // hide measurement errors when elevation is changed for small values
            return;

        // The altitude offset is added after conversion, so it is in display units.
        float absAltitude = mUnitsManager.convertAltitude((float)(mRefAltitude + relElevation)) + mUnitsManager.altitudeOffset();
        String value = mAbsAltIndicatorFormatter.format(absAltitude);
        mViewAltimeter.setCurrentValue(absAltitude, value);

        mTextRelElevation.setText(mRelAltIndicatorFormatter.format(mUnitsManager.convertAltitude((float) relElevation)));

        mTextAbsAltitude.setText(value);

        updateHintVisibility(absAltitude);
    }

    public final void updateHintVisibility(float absAltitude)
    {
        // Both sides are in display units; with a 0..1000 range, 1200 shows the hint.
        mHint.setVisibility(absAltitude < mMinHeight || absAltitude > mMaxHeight ? View.VISIBLE : View.INVISIBLE);
    }

    public final void openAltimeterPrefs()
    {
        Intent intent = new Intent(this, PreferencesActivity.class);
        // Returning from preferences triggers onResume, which reloads and applies the changed
        // settings.
        intent.putExtra("AltimeterSettings", true);
        startActivity(intent);
    }

    private boolean shouldUseGPS()
    {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
        return prefs.getBoolean("advAltimeterUseGPS", false);
    }

    public final void startLocationManager()
    {
        // An active lookup is left running instead of being replaced.
        if(mLocationManager != null && mLocationManager.isActive())
            return;

        int coarseLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        // Either permission is enough. Without both, the fine permission is requested with code 2;
        // a grant sets PENDING_PERMISSION_REQUEST, and the next onResume calls this method again.
        if(coarseLocationPermission != PackageManager.PERMISSION_GRANTED && fineLocationPermission != PackageManager.PERMISSION_GRANTED)
        {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 2);
            return;
        }

        mLocationManager = new MBLocationManager(this);
        // If start fails, the user is asked to enable location. Otherwise the provider icon and
        // spinner show until the first altitude arrives.
        if(!mLocationManager.start(this))
            Utils.askEnableLocation(this);
        else
        {
            String locationProvider = mLocationManager.locationProvider();
            if(locationProvider != null)
                updateLocationProviderIndicator(locationProvider);
        }
    }

    public final void stopLocationManager()
    {
        updateLocationProviderIndicator(null);
        if(mLocationManager != null)
            mLocationManager.stop();
    }

    private void updateLocationProviderIndicator(String provider)
    {
        // Null means barometer-only mode. The GPS provider shows the GPS icon, and any other
        // provider shows the Wi-Fi icon, with the spinner marking a pending lookup.
        if(provider == null)
        {
            mImageBarometerMini.setVisibility(View.VISIBLE);
            mImageWifi.setVisibility(View.GONE);
            mImageGPS.setVisibility(View.GONE);
            mPBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            mPBar.setVisibility(View.VISIBLE);
            if(provider.equals(LocationManager.GPS_PROVIDER))
            {
                mImageWifi.setVisibility(View.GONE);
                mImageBarometerMini.setVisibility(View.GONE);
                mImageGPS.setVisibility(View.VISIBLE);
            }
            else
            {
                mImageGPS.setVisibility(View.GONE);
                mImageBarometerMini.setVisibility(View.GONE);
                mImageWifi.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopLocProviderIndicatorWaiting()
    {
        if(mPBar.getVisibility() == View.VISIBLE)
            mPBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The result arrives in onRequestPermissionsResult with the same request code.
     */
    private void requestPermission(String permission, int requestCode)
    {
        if(shouldShowRequestPermissionRationale(permission))
        {
            requestPermissions(new String[]{permission}, requestCode);
        }
        else
            requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a single granted result records the code; a denial leaves the flag unchanged.
        if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            PENDING_PERMISSION_REQUEST = requestCode;
    }
}
