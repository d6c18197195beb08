package org.zalnovio.mubarometer.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.zalnovio.mubarometer.BarometerNotificationManager;
import org.zalnovio.mubarometer.BaseBarometerAppWidget;
import org.zalnovio.mubarometer.PressureDataManager;
import org.zalnovio.mubarometer.ServicesUtils;
import org.zalnovio.mubarometer.datasources.DataSource;
import org.zalnovio.mubarometer.datasources.DataSourceManager;
import org.zalnovio.xbalib.XBAUtility;

/**
 * Receives the logger alarm: arms the next one, takes one reading from the chosen data source and
 * records it.
 */
public class LoggerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        // The alarm fires only once, so the next one is armed before the reading is taken.
        ServicesUtils.runService(appContext, ServicesUtils.LOGGER_SERVICE_ID, false);
        // goAsync() is evaluated here, inside onReceive, when the method reference is created. Its
        // finish runs once the reading is done.
        new SingleReading(appContext, goAsync()::finish).start();
    }

    /**
     * Stores a reading, then refreshes the widgets and the ongoing pressure notification.
     */
    public static void recordValue(Context context, float pressure) {
        PressureDataManager.saveValue(context, pressure);
        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);
        // The last reading is what the foreground logger notification shows when it starts.
        prefs.edit().putFloat("prevPressure", pressure).apply();
        BaseBarometerAppWidget.updateWidgets(context);
        // Both settings default to on. The notification is sent only when both are set.
        if (prefs.getBoolean("useNotifBar", true) && prefs.getBoolean("pressureTracking", true)) {
            BarometerNotificationManager.sendNotification(context, pressure);
        }
    }

    /**
     * Takes the first value of the chosen data source, records it and stops the source. onDone
     * runs once, after the value is stored or when no value can be had.
     */
    public static class SingleReading implements DataSource.DataListener {
        public final Context mContext;
        public final Runnable mOnDone;
        public final DataSourceManager mDataSourceManager;
        /**
         * This guard makes onDone and the source's stop run at most once. A value or an error that
         * arrives after done is ignored.
         */
        public boolean mIsDone = false;

        public SingleReading(Context context, Runnable onDone) {
            mContext = context;
            mOnDone = onDone;
            mDataSourceManager = new DataSourceManager(context, this);
        }

        public void start() {
            // If the source cannot be set up, done runs at once and start is never called.
            if (mDataSourceManager.setup(XBAUtility.getDefaultSharedPreferences(mContext))) {
                mDataSourceManager.start();
            } else {
                done();
            }
        }

        @Override
        public void onValueChanged(double pressure, double temperature) {
            if (!mIsDone) {
                // Only the pressure is recorded, narrowed to float; the temperature is dropped.
                recordValue(mContext, (float) pressure);
                done();
            }
        }

        @Override
        public void onError(int errorCode, String description) {
            done();
        }

        public final void done() {
            if (mIsDone) {
                return;
            }
            mIsDone = true;
            // The source is stopped before onDone, which may end the broadcast or stop the
            // service.
            mDataSourceManager.stop(mContext);
            mOnDone.run();
        }
    }
}
