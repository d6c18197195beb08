package org.zalnovio.mubarometer.tasks;

import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.IBinder;

import org.zalnovio.mubarometer.BaseBarometerNotificationManager;
import org.zalnovio.mubarometer.PressurePresentationProvider;

/**
 * Foreground service that keeps the logger running on API 26+: it shows the ongoing logger
 * notification until it is stopped. The readings come from LoggerBroadcastReceiver, which replaces
 * the notification's content with each record.
 */
public class LoggerJobIntentService extends Service {
    /**
     * The id of the ongoing pressure notification, so the logger's records update this one.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Until a reading is stored, the notification shows standard atmosphere, 1013.25 hPa.
        float pressure = PressurePresentationProvider.prevValue(this, SensorManager.PRESSURE_STANDARD_ATMOSPHERE);
        // A service started with startForegroundService must call startForeground promptly, or the
        // system stops the app.
        startForeground(NOTIFICATION_ID, BaseBarometerNotificationManager.createNotification(this, pressure,
                BaseBarometerNotificationManager.notifContentView(this, pressure)));
        // After a kill the service is recreated with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
