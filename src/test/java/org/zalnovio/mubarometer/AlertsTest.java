/*
 * Robolectric tests for the pressure alerts and the app's notifications. Every test starts with a
 * pressure sensor and makes AsyncTask work run inline. checkReading fires the alerts alarm, runs
 * the looper, delivers one reading and returns notification 2, the alert. Notification 1 is the
 * ongoing pressure notification or the info notification. The tests cover arming and disarming
 * from the main screen, threshold and sign rules, the silent period, the ongoing notification and
 * missing exact-alarm permission.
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

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.zalnovio.mubarometer.tasks.AlertsBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    @Before
    public void setUp() {
        Device.withPressureSensor();
        // Running the executor inline means a reading's background work finishes before
        // sendReading returns, so the asserts can follow it directly.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    /**
     * The armed alarm whose intent targets AlertsBroadcastReceiver with the alerts_intent action.
     * The tests expect null when nothing is armed.
     */
    private static ShadowAlarmManager.ScheduledAlarm alertsAlarm() {
        return Device.alarmFor(AlertsBroadcastReceiver.class, R.string.alerts_intent);
    }

    /** Fires the alerts alarm with a reading; returns the alert notification, or null. */
    private static Notification checkReading(float hPa) {
        // Clears any earlier alert first, so a reading that raises no alert cannot return a stale
        // notification.
        notificationManager().cancel(2);
        // Order matters: the fired alarm makes the receiver register its sensor listener, and
        // idling runs the pending looper work, so the reading sent next reaches that listener.
        Device.alarms().fireAlarm(alertsAlarm());
        Device.idle();
        sendReading(hPa);
        return notifications().getNotification(2);
    }

    @Test
    public void mainScreenStoresTheReferenceAndArmsTheAlerts() {
        // With alerts on and a value of "1", the first reading, 1005, becomes the stored reference
        // and the alarm is armed.
        prefs().edit().putBoolean("alerts", true).putString("alertValue", "1").apply();
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        sendReading(1005f);
        assertEquals(1005f, PressureDataManager.previousAlertValue(context()), 0.001f);
        assertNotNull(alertsAlarm());
        assertTrue(prefs().getBoolean("isAlertsRunning", false));

        // After a new interval of 1800000 ms (30 minutes), resuming drops the alarm. The next
        // reading re-arms it to fire within 30 minutes and records the interval in
        // previousAlertsInterval.
        prefs().edit().putString("alertsInterval", "1800000").apply();
        controller.pause().resume();
        assertNull(alertsAlarm());
        sendReading(1006f);
        assertTrue(alertsAlarm().getTriggerAtMs() - System.currentTimeMillis() <= 1800000);
        assertEquals(1800000, prefs().getLong("previousAlertsInterval", 0));

        // An alert value of "0" turns the alerts off: no alarm and isAlertsRunning false.
        prefs().edit().putString("alertValue", "0").apply();
        controller.pause().resume();
        assertNull(alertsAlarm());
        assertFalse(prefs().getBoolean("isAlertsRunning", true));
    }

    @Test
    public void turningAlertsOffStopsThem() {
        prefs().edit().putBoolean("alerts", true).putString("alertValue", "1").apply();
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        sendReading(1005f);
        prefs().edit().putBoolean("alerts", false).apply();
        controller.pause().resume();
        assertNull(alertsAlarm());
    }

    @Test
    public void firedAlarmAlertsOnlyWhenTheChangePassesTheValue() {
        prefs().edit().putString("pressureUnits", "4").putString("alertValue", "2").apply();
        PressureDataManager.saveAlertValue(context(), 1000f);
        ServicesUtils.runService(context(), ServicesUtils.ALERT_SERVICE_ID, false);

        // The reference is 1000 and 1003 is 3 away, which reaches the value 2. The alert fires and
        // 1003 becomes the new reference.
        Notification alert = checkReading(1003f);
        assertNotNull(alert);
        assertEquals("Alerts Channel", alert.getChannelId());
        assertEquals(1003f, PressureDataManager.previousAlertValue(context()), 0.001f);
        // Handling the fired alarm re-arms the next one.
        assertNotNull(alertsAlarm());
        // 1 hPa from the new reference is under the value
        assertNull(checkReading(1004f));
        // 1001 is 2 or more away from either 1003 or 1004, so it alerts again.
        assertNotNull(checkReading(1001f));
    }

    @Test
    public void signedValueAlertsOnlyInItsDirection() {
        prefs().edit().putString("pressureUnits", "4").putString("alertValue", "-2")
                .putBoolean("alertsValueSign", true).apply();
        PressureDataManager.saveAlertValue(context(), 1000f);
        ServicesUtils.runService(context(), ServicesUtils.ALERT_SERVICE_ID, false);
        // With the sign on, a value of -2 alerts only on falls: the rise from 1000 to 1003 is
        // silent, while the later 1000 is 3 below 1003.
        assertNull(checkReading(1003f));
        assertNotNull(checkReading(1000f));
    }

    @Test
    public void alertsServiceChecksAReadingTheSameWay() {
        prefs().edit().putString("pressureUnits", "4").putString("alertValue", "2").apply();
        PressureDataManager.saveAlertValue(context(), 1000f);
        // The service path instead of the alarm: 997 is 3 below the reference of 1000, past the
        // value 2, and becomes the new reference.
        Robolectric.buildService(BarometerAlertsService.class).create().startCommand(0, 1);
        sendReading(997f);
        assertNotNull(notifications().getNotification(2));
        assertEquals(997f, PressureDataManager.previousAlertValue(context()), 0.001f);
    }

    @Test
    public void silentPeriodSilencesOnlyWhenSwitchedOnAndInsideThePeriod() {
        // -1 to 1440 holds every minute of the day
        prefs().edit().putInt("alertsSilentPeriodStart", -1).putInt("alertsSilentPeriodEnd", 1440).apply();
        // A period that covers the whole day still does not silence while alertsSilentPeriod is
        // off.
        assertFalse(BaseBarometerNotificationManager.isSilentPeriod(context()));
        prefs().edit().putBoolean("alertsSilentPeriod", true).apply();
        assertTrue(BaseBarometerNotificationManager.isSilentPeriod(context()));
        // A start equal to the end is an empty period.
        prefs().edit().putInt("alertsSilentPeriodStart", 0).putInt("alertsSilentPeriodEnd", 0).apply();
        assertFalse(BaseBarometerNotificationManager.isSilentPeriod(context()));
        // a period across midnight that holds the current minute
        Calendar calendar = Calendar.getInstance();
        // Minutes since midnight, 0 to 1439.
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // From noon onward the period runs from now-1 to 10; before noon it runs from 1430 to
        // now+2. Both wrap midnight and hold now, e.g. now=900 gives 899..10 and now=300 gives
        // 1430..302. The extra minute on each side covers the clock turning over during the test.
        prefs().edit().putInt("alertsSilentPeriodStart", now >= 720 ? now - 1 : 1430)
                .putInt("alertsSilentPeriodEnd", now >= 720 ? 10 : now + 2).apply();
        assertTrue(BaseBarometerNotificationManager.isSilentPeriod(context()));
    }

    @Test
    public void ongoingNotificationFollowsTheSetting() {
        prefs().edit().putBoolean("useNotifBar", true).apply();
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        sendReading(1005f);
        controller.pause().resume();
        // After a reading and a resume, notification 1 uses the ext_notification layout and
        // carries the ongoing flag. Switching useNotifBar off removes it on the next resume.
        Notification notification = notifications().getNotification(1);
        assertEquals(R.layout.ext_notification, notification.contentView.getLayoutId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        prefs().edit().putBoolean("useNotifBar", false).apply();
        controller.pause().resume();
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void withoutExactAlarmsTheInfoNotificationShows() {
        // Without exact-alarm permission, starting the logger arms no alarm and posts notification
        // 1 with the tracking start error text instead.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ServicesUtils.runService(context(), ServicesUtils.LOGGER_SERVICE_ID, true);
        assertTrue(Device.alarms().getScheduledAlarms().isEmpty());
        Notification info = notifications().getNotification(1);
        assertEquals(context().getString(R.string.error_tracking_process_start),
                info.extras.getString(Notification.EXTRA_TEXT));
    }
}
