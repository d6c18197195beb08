package org.zalnovio.mubarometer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.zalnovio.mubarometer.tasks.LoggerBroadcastReceiver;

/**
 * The logger below API 24, started by its repeating alarm: takes one reading from the chosen data
 * source per start, records it and stops.
 */
public class BarometerLoggerService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) stops the service only if no later start has come in, so an
        // overlapping alarm's reading is not cut short.
        new LoggerBroadcastReceiver.SingleReading(getApplicationContext(), () -> stopSelf(startId)).start();
        // Not recreated after being killed, so a reading lost that way is not retaken.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
