/*
 * Background service that takes a single pressure reading, passes it to a background task and
 * stops itself. The task converts the reading and the previously saved alert value into the user's
 * pressure units, saves the new reading for the next run, and sends an alert when the change
 * crosses the configured threshold. START_STICKY asks the system to restart the service if it is
 * killed.
 */
package org.zalnovio.mubarometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import org.zalnovio.xbalib.XBAUtility;

public class BarometerAlertsService extends Service
                                    implements SensorEventListener
{
    public SensorManager sensorManager = null;
    public Sensor sensor = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        return START_STICKY;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The event is handed off to a background task before the listener is removed, so
        // processing does not block the sensor callback.
        // The application context outlives this service, which stops right below.
        new SensorEventLoggerTask(getApplicationContext()).execute(event);

        if(sensorManager == null)
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the first event is used; unregistering and stopping right after means one reading
        // per service start.
        sensorManager.unregisterListener(this);
        stopSelf();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // ignored
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public static class SensorEventLoggerTask extends AsyncTask<SensorEvent, Void, Void>
    {
        /**
         * A weak reference so the task does not keep the context alive.
         */
        public final WeakReference mContextRef;

        public SensorEventLoggerTask(Context context)
        {
            this.mContextRef = new WeakReference(context);
        }

        @Override
        public Void doInBackground(SensorEvent... event)
        {
            Context context = (Context) mContextRef.get();
            if (context == null)
                return null;

            try
            {
                SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);

                UnitsManager unitsManager = new UnitsManager(prefs);
                float currentPressure = event[0].values[0];
                // The previous value is read before the new one is saved; reversing the order
                // would make the difference always zero.
                float previousPressure = unitsManager.convertPressure(PressureDataManager.previousAlertValue(context));
                PressureDataManager.saveAlertValue(context, currentPressure);
                float alertValue = XBAUtility.parseFloat(prefs.getString("alertValue", "0"), 0f);
                currentPressure = unitsManager.convertPressure(currentPressure);
                float diff = currentPressure - previousPressure;
                boolean isAlertable;
                // Without sign, the magnitude must exceed the threshold; for example, a threshold
                // of 2 alerts on -2.5. With sign, a threshold of -2 alerts only on falls below -2,
                // and 0 never alerts.
                if(!prefs.getBoolean("alertsValueSign", false))
                {
                    isAlertable = (Math.abs(alertValue) < Math.abs(diff));
                }
                else
                {
                    isAlertable = (alertValue < 0f && diff < alertValue) || (alertValue > 0f && diff > alertValue);
                }
                if(isAlertable)
                    BaseBarometerNotificationManager.sendAlert(context, diff, currentPressure, previousPressure);
            } catch (Exception e)
            {
                XBAUtility.logException(context, e, null);
            }

            return null;
        }
    }
}
