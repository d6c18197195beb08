/*
 * Chooses and holds the active pressure source from shared preferences: a stored type of 1 means
 * the built-in pressure sensor, and any value apart from -1 builds a network source from saved
 * coordinates. checkSensorPresence probes the sensor and caches the result in preferences, and
 * setup reads that cache when no type is stored or strict checking is on. setup must run before
 * start and stop, which pass the call on to the chosen source and do nothing while the type is
 * still -1.
 */
package org.zalnovio.mubarometer.datasources;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Objects;

import org.zalnovio.xbalib.XBAUtility;

public class DataSourceManager implements SensorEventListener
{
    public final DataSource.DataListener mValueListener;

    public final Context mContext;
    public boolean isStrictCheck = false;
    public int mDataSourceType = -1;

    public DataSource mDataSource = null;

    public DataSourceManager(Context context,
                             DataSource.DataListener value_listener)
    {
        mContext = context;
        mValueListener = value_listener;
    }

    /**
     * Parses the stored source type, treating a missing, null or non-numeric entry as -1, and
     * answers true only when it equals 1. Unlike setup, it never looks at the cached
     * sensor-presence status.
     */
    public static boolean isBuiltInSensor(SharedPreferences prefs)
    {
        int source;
        try
        {
            source = Integer.parseInt(Objects.requireNonNull(prefs.getString("dataSources", "-1")));
        }
        catch (Exception exc)
        {
            source = -1;
        }
        return source == 1;
    }

    public void checkSensorPresence()
    {
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(mContext);
        // Status 0 means never probed, 1 present and 2 absent. Only a confirmed presence skips the
        // probe, so a device marked absent is probed again on every call.
        int sensor_status = prefs.getInt("sensorPresenceStatus", 0);
        if (sensor_status == 1) return;

        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        boolean sensorRegistered = false;
        try
        {
            Sensor s = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            // Whether registration succeeds is the presence test, and any exception leaves the
            // flag false. The listener is only a probe, so it is removed at once, and its
            // callbacks do nothing.
            sensorRegistered = sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception e)
        {
            XBAUtility.logException(mContext, e, null);
        }

        try
        {
            sensorManager.unregisterListener(this);
        }
        catch (Exception ignored)
        {
        }

        // apply() updates the in-memory preferences at once, so a later isSensorPresent call sees
        // the new status, and it writes to disk in the background.
        prefs.edit().putInt("sensorPresenceStatus", sensorRegistered ? 1 : 2).apply();
    }

    /**
     * Returns false only when the sensor is wanted (type -1, or type 1 under strict checking) but
     * the cached status is not 1. In that case the current source and type stay as they were. A
     * type of -1 with a present sensor becomes 1.
     */
    public boolean setup(SharedPreferences prefs)
    {
        int sourceType;

        try
        {
            sourceType = Integer.parseInt(Objects.requireNonNull(prefs.getString("dataSources", "-1")));
        }
        catch (Exception exc)
        {
            // A parse failure is logged and then handled like an unset type.
            XBAUtility.logException(mContext, exc, null);
            sourceType = -1;
        }

        if ((sourceType == -1) || (isStrictCheck && (sourceType == 1)))
        {
            if (!isSensorPresent(prefs))
            {
                return false;
            }
            else sourceType = 1;
        }

        // A new source is built when the type changes or none exists yet, so repeated setup calls
        // keep the running sensor instance. A network source is built anew each time, so it takes
        // the coordinates saved since.
        if ((mDataSourceType != sourceType) || (mDataSource == null) || (sourceType != 1))
        {
            mDataSourceType = sourceType;
            if (mDataSourceType == 1)
            {
                SensorDataSource sds = new SensorDataSource(mContext, mValueListener);
                sds.setSkipWrongData(prefs.getBoolean("skipWrongData", false));
                mDataSource = sds;
            }
            else
            {
                NetworkDataSource nds = new NetworkDataSource(mContext, mValueListener);
                float lat = prefs.getFloat("dataSourceLat", -400);
                float lon = prefs.getFloat("dataSourceLon", -400);
                // -400 lies outside any valid latitude or longitude, so it marks coordinates that
                // were never saved. If either one is missing, the listener gets an error and the
                // source stays in NOT_SET mode, so its start reports "Not Setup".
                if ((lat != -400) && (lon != -400))
                {
                    nds.setCoords(lat, lon);
                }
                else mValueListener.onError(0, "Wrong params");
                mDataSource = nds;
            }
        }
        return true;
    }

    public void start()
    {
        // Type -1 means no setup call has chosen a source yet, so mDataSource is still null.
        if (mDataSourceType == -1) return;
        mDataSource.start();
    }

    public void stop(Context ctx)
    {
        if (mDataSourceType == -1) return;
        mDataSource.stop(ctx);
    }

    public static boolean isSensorPresent(SharedPreferences prefs)
    {
        return (prefs.getInt("sensorPresenceStatus", 0) == 1);
    }

    /**
     * These callbacks are empty because this listener is only registered briefly as a presence
     * probe.
     */
    @Override
    public void onSensorChanged(SensorEvent event)
    {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

}
