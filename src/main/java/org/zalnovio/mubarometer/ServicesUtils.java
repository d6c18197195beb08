/*
 * Schedules and cancels the periodic logger and alerts tasks. From API 24 it sets single exact
 * alarms that broadcast to receivers, timed by nearestTimePoint and clearing any pending one
 * first. Below API 24 it sets an inexact repeating alarm that starts the legacy service classes
 * directly. Intervals come from string preferences through getTrackingInterval.
 * checkServiceRunning reschedules the logger when its last record is too old.
 */
package org.zalnovio.mubarometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.Objects;

import org.zalnovio.mubarometer.datasources.DataSourceManager;
import org.zalnovio.mubarometer.tasks.AlertsBroadcastReceiver;
import org.zalnovio.mubarometer.tasks.LoggerBroadcastReceiver;
import org.zalnovio.mubarometer.tasks.LoggerJobIntentService;
import org.zalnovio.xbalib.XBAUtility;

public abstract class ServicesUtils {
    /**
     * The two ids are 1234 and 1235; any id other than LOGGER_SERVICE_ID is treated as the alerts
     * task.
     */
    public static int LOGGER_SERVICE_ID = 1234;
    public static int ALERT_SERVICE_ID = LOGGER_SERVICE_ID + 1;

    public static boolean useForegroundService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * The logger reads trackingInterval; every other id reads alertsInterval.
     */
    public static void runService(Context context, int service_id, boolean force) {
        String intervalKey = "alertsInterval";
        if (service_id == LOGGER_SERVICE_ID)
            intervalKey = "trackingInterval";
        runService(context, service_id, intervalKey, force);
    }

    public static void runService(Context context, int service_id, String intervalKey, boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runServiceL(context, service_id, intervalKey, force);
        } else {
            Class serviceClass = service_id == LOGGER_SERVICE_ID ? BarometerLoggerService.class : BarometerAlertsService.class;
            runServiceLegacy(context, serviceClass, intervalKey);
        }
    }

    /**
     * startForegroundService exists only from API 26, the same test as useForegroundService, so
     * callers need that check.
     */
    public static void runForegroundService(Context context) {
        Intent intent = new Intent(context, LoggerJobIntentService.class);
        intent.setAction("org.zalnovio.mubarometer.START");
        context.startForegroundService(intent);
    }

    public static void stopForegroundService(Context context) {
        Intent intent = new Intent(context, LoggerJobIntentService.class);
        intent.setAction("org.zalnovio.mubarometer.STOP");
        context.stopService(intent);
    }

    public static void stopService(Context context, int service_id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopServiceL(context, service_id);
        } else {
            Class serviceClass = service_id == LOGGER_SERVICE_ID ? BarometerLoggerService.class : BarometerAlertsService.class;
            stopServiceLegacy(context, serviceClass);
        }
    }

    /**
     * Reschedules once the last record is more than 1.5 intervals old: with a one-hour previous
     * interval, a record 100 minutes old exceeds 90 and triggers a forced restart. Nothing happens
     * when tracking is off or no record exists, and errors are logged rather than thrown.
     */
    public static void checkServiceRunning(Context context, int service_id) {
        try {
            SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(context);
            // Check only logger
            if (settings.getBoolean("pressureTracking", true)) {
                long last_timestamp = settings.getLong("lastRecordTimestamp", 0);
                if (last_timestamp > 0) {
                    long tracking_interval = settings
                            .getLong("previousTrackingInterval", DateUtils.HOUR_IN_MILLIS);
                    long timediff = System.currentTimeMillis() - last_timestamp;
                    if (timediff > tracking_interval * 3 / 2) {
                        stopService(context, service_id);
                        runService(context, service_id, "trackingInterval", true);
                    }
                }
            }
        } catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }
    }

    public static void runServiceLegacy(Context context, Class serviceClass, String intervalKey) {
        long trackingInterval = getTrackingInterval(context, intervalKey);

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Context updateServiceContext = context.getApplicationContext();
        // Request code 0, the same Intent and the application context match stopServiceLegacy, so
        // its cancel finds this alarm.
        PendingIntent pendingIntent = PendingIntent.getService(updateServiceContext, 0,
                new Intent(updateServiceContext, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | Utils.intentFlags());

        // The first run is due now, then repeats about every interval; the system may shift
        // inexact alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                trackingInterval, pendingIntent);
    }

    public static void stopServiceLegacy(Context context, Class serviceClass) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Context updateServiceContext = context.getApplicationContext();
        PendingIntent pendingIntent = PendingIntent.getService(updateServiceContext, 0,
                new Intent(updateServiceContext, serviceClass),
                PendingIntent.FLAG_UPDATE_CURRENT | Utils.intentFlags());

        alarmManager.cancel(pendingIntent);
    }

    public static void runServiceL(Context context, int service_id, String intervalKey, boolean force) {
        // Cancelling first keeps at most one pending alarm per id.
        stopServiceL(context, service_id);
        long nextTimePoint = nearestTimePoint(context, intervalKey, force);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // On API 31 and above, without exact-alarm permission, the user gets an info notification
        // and no alarm is set.
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            BaseBarometerNotificationManager.sendInfoNotification(context,
                    context.getString(R.string.error_tracking_process_start));
            return;
        }
        PendingIntent pendingIntent = getPendingIntent(context, service_id);
        SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(context);
        try {
            // setExactAndAllowWhileIdle can fire in Doze; if it throws SecurityException,
            // setAlarmClock is tried, and the outer catch notifies the user if that fails too.
            if (settings.getBoolean("useAlarmClock", false)) {
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextTimePoint, pendingIntent), pendingIntent);
            } else {
                try {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTimePoint, pendingIntent);
                } catch (SecurityException se) {
                    alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(nextTimePoint, pendingIntent), pendingIntent);
                }
            }
        } catch (SecurityException se) {
            BaseBarometerNotificationManager.sendInfoNotification(context,
                    context.getString(R.string.error_tracking_process_start));
        }
    }

    public static void stopServiceL(Context context, int service_id) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, service_id);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Normally returns now + interval. When forced, or when now % interval falls between about 4
     * and 10 minutes, it aligns to a clock boundary: a 30-minute interval at 12:40 gives 20
     * minutes to 13:00, and a 15-minute interval at 12:20 gives 10 minutes to 12:30. Intervals of
     * an hour or more go to the next full hour. Other sub-hour intervals keep the plain interval.
     */
    public static long nearestTimePoint(Context context, String intervalKey, boolean force) {
        long now = System.currentTimeMillis();
        long onTimeLimit = 4 * 60 * 1000 + 2;
        long interval = getTrackingInterval(context, intervalKey);
        boolean on_time = false;
        if (!force) {
            long relative = now % interval;
            on_time = relative > onTimeLimit && relative < 10 * DateUtils.MINUTE_IN_MILLIS;
        }
        long next_delta = interval;
        // Match to full time
        if (force || on_time) {
            // Hours are counted from the epoch in UTC, so boundaries match local time only in
            // zones with whole-hour offsets.
            long big_delta = now % (DateUtils.HOUR_IN_MILLIS);
            if (interval < DateUtils.HOUR_IN_MILLIS) {
                if (interval == 30 * DateUtils.MINUTE_IN_MILLIS) {
                    if (big_delta > 30 * DateUtils.MINUTE_IN_MILLIS) {
                        next_delta = DateUtils.HOUR_IN_MILLIS - big_delta;
                    } else {
                        next_delta = 30 * DateUtils.MINUTE_IN_MILLIS - big_delta;
                    }
                } else if (interval == 15 * DateUtils.MINUTE_IN_MILLIS) {
                    if (big_delta > 45 * DateUtils.MINUTE_IN_MILLIS) {
                        next_delta = DateUtils.HOUR_IN_MILLIS - big_delta;
                    } else if (big_delta > 30 * DateUtils.MINUTE_IN_MILLIS) {
                        next_delta = 45 * DateUtils.MINUTE_IN_MILLIS - big_delta;
                    } else if (big_delta > 15 * DateUtils.MINUTE_IN_MILLIS) {
                        next_delta = 30 * DateUtils.MINUTE_IN_MILLIS - big_delta;
                    } else {
                        next_delta = 15 * DateUtils.MINUTE_IN_MILLIS - big_delta;
                    }
                }
            } else {
                next_delta = DateUtils.HOUR_IN_MILLIS - big_delta;
            }
        }
        return now + next_delta;
    }

    /**
     * Request code 0 and the same action make the PendingIntent built by stopServiceL match the
     * scheduled one for cancel; FLAG_ONE_SHOT fits the single-alarm scheduling.
     */
    public static PendingIntent getPendingIntent(Context context, int service_id) {
        Intent intent;

        if (service_id == LOGGER_SERVICE_ID) {
            intent = new Intent(context, LoggerBroadcastReceiver.class);
            intent.setAction(context.getString(R.string.logger_intent));
        } else {
            intent = new Intent(context, AlertsBroadcastReceiver.class);
            intent.setAction(context.getString(R.string.alerts_intent));
        }
        return PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_ONE_SHOT | Utils.intentFlags());
    }

    /**
     * The preference holds milliseconds as a string; a missing or unparsable value is logged and
     * gives one hour. Data sources other than the built-in sensor are held to at least 15 minutes,
     * so "300000" becomes 900000.
     */
    public static long getTrackingInterval(Context context, String keyId) {
        SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(context);
        try {
            long tracking_interval = Long.parseLong(Objects.requireNonNull(settings.getString(
                    keyId, "")));
            if (tracking_interval < 15 * DateUtils.MINUTE_IN_MILLIS &&
                    !DataSourceManager.isBuiltInSensor(settings)) {
                return 15 * DateUtils.MINUTE_IN_MILLIS;
            }
            return tracking_interval;
        } catch (Exception e) {
            XBAUtility.logException(context, e, null);
            return DateUtils.HOUR_IN_MILLIS;
        }
    }
}
