/*
 * Delivers readings from the device's pressure sensor to the listener, always with temperature 0
 * because the sensor gives none. start resets the skip counter and registers for pressure events.
 * stop unregisters, and first obtains a SensorManager from a context if none is held.
 */
package org.zalnovio.mubarometer.datasources;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorDataSource extends DataSource implements SensorEventListener
{
    public boolean mSkipWrongData = false;
    public int triesCount = 0;
    public SensorManager mSensorManager;

    public SensorDataSource(Context ctx, DataListener value_listener)
    {
        super(ctx, value_listener);
        mSensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setSkipWrongData(boolean skip)
    {
        mSkipWrongData = skip;
    }

    @Override
    public void start()
    {
        triesCount = 0;
        // SENSOR_DELAY_UI asks for a faster rate than the SENSOR_DELAY_NORMAL probe in
        // DataSourceManager.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE),
                                        SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void stop(Context ctx)
    {
        if (mSensorManager == null)
        {
            if (mContext == null)
            {
                mContext = ctx;
            }
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        }
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (Sensor.TYPE_PRESSURE == event.sensor.getType())
        {
            float hPa = event.values[0];
            // A reading with accuracy 0 (unreliable) or at most 760 hPa is dropped, but never more
            // than three in a row. Any delivered reading resets the count. For example, with the
            // readings 700, 700, 700, 700, only the fourth reaches the listener.
            if (mSkipWrongData)
            {
                // skip up to three unreliable or implausibly low readings
                if (((event.accuracy == 0) || (hPa <= 760)) && (triesCount < 3))
                {
                    triesCount++;
                    return;
                }
                triesCount = 0;
            }
            mValueListener.onValueChanged(hPa, 0);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }
}
