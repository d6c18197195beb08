package org.zalnovio.mubarometer.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.zalnovio.mubarometer.BarometerAlertsService;
import org.zalnovio.mubarometer.ServicesUtils;

/**
 * Receives the alerts alarm: arms the next one and checks one sensor reading against the stored
 * alert reference, as BarometerAlertsService does.
 */
public class AlertsBroadcastReceiver extends BroadcastReceiver implements SensorEventListener {
    public SensorManager mSensorManager;
    public Context mContext;
    public PendingResult mPendingResult;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context.getApplicationContext();
        // The alarm fires only once, so the next one is armed before the reading is taken.
        ServicesUtils.runService(mContext, ServicesUtils.ALERT_SERVICE_ID, false);
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        // goAsync keeps the broadcast alive past onReceive. finish must run exactly once: either
        // just below or after the first sensor event.
        mPendingResult = goAsync();
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        // With no pressure sensor, or a failed registration, the broadcast ends with no check.
        if (sensor == null || !mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            mPendingResult.finish();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The listener is unregistered at once, so only the first event is checked.
        mSensorManager.unregisterListener(this);
        new BarometerAlertsService.SensorEventLoggerTask(mContext).execute(event);
        mPendingResult.finish();
    }

    /**
     * Accuracy changes play no part in the check.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
