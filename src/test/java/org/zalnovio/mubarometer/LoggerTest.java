/*
 * Robolectric tests for the pressure logger. The main screen arms a logger alarm and starts a
 * foreground LoggerJobIntentService, and each fired alarm stores one record. Old records are
 * trimmed, and application start moves a legacy data file into the table. The tests drive the real
 * app classes through shadows, using Device helpers for the sensor, preferences and alarms. They
 * count rows of BarometerContentProvider.CONTENT_URI_PRESSURE to check what was stored, and
 * loggerAlarm and recordCount are package-visible so NetworkSourceTest can reuse them.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.context;
import static org.zalnovio.mubarometer.Device.prefs;
import static org.zalnovio.mubarometer.Device.sendReading;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.zalnovio.mubarometer.db.BarometerContentProvider;
import org.zalnovio.mubarometer.tasks.LoggerBroadcastReceiver;
import org.zalnovio.mubarometer.tasks.LoggerJobIntentService;
import org.zalnovio.mubarometer.tasks.ServiceTask;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    @Before
    public void setUp() {
        // Runs before each test, so every case has a pressure sensor to read from.
        Device.withPressureSensor();
    }

    static ShadowAlarmManager.ScheduledAlarm loggerAlarm() {
        // Returns the alarm whose intent targets LoggerBroadcastReceiver with the logger action,
        // or null when none is armed; the tests treat null as the logger being off.
        return Device.alarmFor(LoggerBroadcastReceiver.class, R.string.logger_intent);
    }

    static int recordCount() {
        // Queries every row of the pressure table; try-with-resources closes the cursor, so
        // repeated counts leave no cursor open.
        try (Cursor c = context().getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void mainScreenArmsTheLoggerAndTurningTrackingOffStopsIt() {
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = loggerAlarm();
        assertNotNull(alarm);
        // forced to the next full hour, the default interval
        assertEquals(0, alarm.getTriggerAtMs() % 3600000);
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // With useAlarmClock unset, the alarm carries no alarm-clock info; the next test shows
        // that setting it adds one.
        assertNull(alarm.getAlarmClockInfo());

        // Arming also starts the logger service with the START action. Building the service from
        // that very intent and running startCommand makes it post its foreground notification.
        Intent start = shadowOf((Application) context()).getNextStartedService();
        assertEquals(LoggerJobIntentService.class.getName(), start.getComponent().getClassName());
        assertEquals("org.zalnovio.mubarometer.START", start.getAction());
        LoggerJobIntentService service = Robolectric.buildService(LoggerJobIntentService.class, start)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Logger Channel", notification.getChannelId());
        // FLAG_ONGOING_EVENT marks the notification as ongoing for as long as logging runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The switch only takes effect on resume, which must both cancel the alarm and stop the
        // service.
        prefs().edit().putBoolean("pressureTracking", false).apply();
        controller.pause().resume();
        assertNull(loggerAlarm());
        assertEquals(LoggerJobIntentService.class.getName(),
                shadowOf((Application) context()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changedIntervalOrAlarmClockReArmsTheLogger() {
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        // A 30-minute interval and the alarm-clock option are applied on resume and replace the
        // hourly alarm.
        prefs().edit().putString("trackingInterval", "1800000").putBoolean("useAlarmClock", true).apply();
        controller.pause().resume();
        ShadowAlarmManager.ScheduledAlarm alarm = loggerAlarm();
        // The trigger lands on a half-hour boundary at most 1800000 ms ahead, and
        // previousTrackingInterval remembers the interval now in use.
        assertEquals(0, alarm.getTriggerAtMs() % 1800000);
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 1800000);
        assertNotNull(alarm.getAlarmClockInfo());
        assertEquals(1800000, prefs().getLong("previousTrackingInterval", 0));
    }

    @Test
    public void eachFiredAlarmRecordsOneReadingAndArmsTheNext() {
        prefs().edit().putString("dataSources", "1").apply();
        // Starts the logger directly, without the main screen. Each loop fires the current alarm,
        // lets queued work run and feeds one reading, then expects one more row and a fresh alarm.
        ServicesUtils.runService(context(), ServicesUtils.LOGGER_SERVICE_ID, "trackingInterval", true);
        for (int i = 1; i <= 3; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = loggerAlarm();
            Device.alarms().fireAlarm(alarm);
            Device.idle();
            sendReading(1000f + i);
            assertEquals(i, recordCount());
            assertNotNull(loggerAlarm());
        }
        assertTrue(prefs().getLong("lastRecordTimestamp", 0) > 0);
        // prevPressure keeps the last stored value, 1000 + 3.
        assertEquals(1003f, prefs().getFloat("prevPressure", 0), 0.001f);
        // the ongoing pressure notification follows the record
        assertNotNull(shadowOf(context().getSystemService(android.app.NotificationManager.class)).getNotification(1));
    }

    @Test
    public void recordsOlderThanTheHistoryLengthAreDropped() {
        // With a seven-day history, the record from ten days ago is gone once saveValue writes the
        // new one, leaving a single row.
        prefs().edit().putString("historyLength", "7").apply();
        Device.addRecord(System.currentTimeMillis() - 10 * 86400000L, 990f, "old");
        PressureDataManager.saveValue(context(), 1001f);
        try (Cursor c = context().getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(1001f, c.getFloat(c.getColumnIndexOrThrow("pressure")), 0.001f);
            // The new record gets an empty annotation, unlike the "old" text of the dropped one.
            assertEquals("", c.getString(c.getColumnIndexOrThrow("annotation")));
        }
    }

    @Test
    public void legacyLoggerServiceRecordsOneReadingAndStops() {
        prefs().edit().putString("dataSources", "1").apply();
        // Start id 7 is passed so the check can confirm that stopSelf uses the id of this very
        // start.
        BarometerLoggerService service = Robolectric.buildService(BarometerLoggerService.class)
                .create().startCommand(0, 7).get();
        sendReading(1002f);
        assertEquals(1, recordCount());
        assertEquals(7, shadowOf(service).getStopSelfId());
    }

    /**
     * A minimal JobService to hand to ServiceTask. Returning true from onStartJob keeps the job
     * running until jobFinished is called, and returning false from onStopJob asks for no
     * reschedule.
     */
    public static class ReadingJob extends JobService {
        @Override
        public boolean onStartJob(JobParameters params) {
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            return false;
        }
    }

    @Test
    public void aReadingJobFinishesOnlyAfterItsReading() {
        JobService job = Robolectric.setupService(ReadingJob.class);
        float[] read = {0};
        // processValue stores the value, so the test can see which reading reached the task.
        ServiceTask task = new ServiceTask(context(), job) {
            @Override
            public void processValue(float sensorValue) {
                read[0] = sensorValue;
            }
        };
        // Runnable::run executes the task on the calling thread, so only the missing reading keeps
        // the job open; it must finish once sendReading delivers 1004.
        task.executeOnExecutor(Runnable::run, (JobParameters) null);
        Device.idle();
        assertFalse(shadowOf(job).getIsJobFinished());
        sendReading(1004f);
        assertEquals(1004f, read[0], 0.001f);
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void checkServiceRunningReArmsALoggerThatMissedItsRecords() {
        // Twenty minutes since the last record is within the hourly default interval, so the check
        // leaves the logger unarmed. Two hours is more than a full interval, so the second check
        // arms it again.
        prefs().edit().putLong("lastRecordTimestamp", System.currentTimeMillis() - 20 * 60000).apply();
        ServicesUtils.checkServiceRunning(context(), ServicesUtils.LOGGER_SERVICE_ID);
        assertNull(loggerAlarm());
        prefs().edit().putLong("lastRecordTimestamp", System.currentTimeMillis() - 2 * 3600000).apply();
        ServicesUtils.checkServiceRunning(context(), ServicesUtils.LOGGER_SERVICE_ID);
        assertNotNull(loggerAlarm());
    }

    @Test
    public void applicationStartMovesTheLegacyDataFileIntoTheTable() throws Exception {
        File data = new File(context().getFilesDir(), "data");
        try (FileWriter writer = new FileWriter(data)) {
            // Two lines in the legacy format: an epoch-millisecond timestamp and a pressure,
            // separated by a space.
            writer.write("1700000000000 1013.5\n1700003600000 1012.25\n");
        }
        // isLoggerRunning with a 30-minute interval makes application start schedule the repeating
        // alarm of the legacy BarometerLoggerService.
        prefs().edit().putBoolean("isLoggerRunning", true).putString("trackingInterval", "1800000").apply();
        // Running AsyncTasks inline lets the migration finish before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((BarometerApplication) context()).onCreate();
        Device.idle();

        // The file is deleted once both of its rows are in the table.
        assertFalse(data.exists());
        assertEquals(2, recordCount());
        ShadowAlarmManager.ScheduledAlarm alarm = Device.alarms().getScheduledAlarms().get(0);
        assertEquals(BarometerLoggerService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1800000, alarm.getIntervalMs());
        // a target of API 31+ needs the mutability flag on every PendingIntent
        assertTrue(alarm.operation.isImmutable());
    }
}
