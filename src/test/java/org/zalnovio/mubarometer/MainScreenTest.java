/*
 * Robolectric tests for BarometerActivity, the main screen. They cover how sensor readings are
 * converted, filtered and shown, and how taps, long presses and the row toggle change the display
 * and persist their choice. They also cover how the dial and mini graph draw stored records, and
 * how menu actions, notifications, the no-sensor dialog, ads and crash reporting behave. Each test
 * writes preferences first, then builds the activity with start() so it reads them on creation,
 * and sends readings through Device.sendReading. Building a second activity is how a test checks
 * that a choice survives a restart.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.prefs;
import static org.zalnovio.mubarometer.Device.sendReading;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() {
        // Each case starts with a pressure sensor unless the test removes it.
        Device.withPressureSensor();
    }

    private static BarometerActivity start() {
        // setup() runs create, start and resume, so preferences written before this call are
        // already in effect.
        return Robolectric.buildActivity(BarometerActivity.class).setup().get();
    }

    private static String text(BarometerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(BarometerActivity activity) {
        // Pops the next started activity, so repeated calls see each launch once and in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSensorReadingInTheDefaultUnit() {
        BarometerActivity activity = start();
        sendReading(1013.2f);
        // 1013.2 hPa in mmHg, with the unit's one decimal
        assertEquals("760.0", text(activity, R.id.textPressure));
        assertEquals("mmHg", text(activity, R.id.textPressureUnits));
        // mCurValue holds the unrounded converted value: 1013.2 × 0.7500638 is about 759.96, which
        // the text rounds to 760.0.
        assertEquals(759.96f, activity.mViewBarometer.mCurValue, 0.01f);
    }

    @Test
    public void readingsFollowTheUnitTheAccuracyAndTheSensitivity() {
        // Unit "4" shows hPa and accuracy "2" gives two decimals. Sensitivity 0.5 keeps the shown
        // value until a reading moves far enough: 1013.5 is only 0.25 away and is ignored, while
        // 1014 is 0.75 away and is shown.
        prefs().edit().putString("pressureUnits", "4").putString("indicatorAccuracy", "2")
                .putString("sensorSensitivity", "0.5").apply();
        BarometerActivity activity = start();
        sendReading(1013.25f);
        assertEquals("1013.25", text(activity, R.id.textPressure));
        assertEquals("1013.25", activity.mViewBarometer.mCurValueText);
        sendReading(1013.5f);
        assertEquals("1013.25", text(activity, R.id.textPressure));
        sendReading(1014f);
        assertEquals("1014.00", text(activity, R.id.textPressure));
    }

    @Test
    public void smoothingFilterAveragesTheReadings() {
        // With smoothing on and coefficient 0.5, the second reading is shown halfway between the
        // two, 1005.0.
        prefs().edit().putString("pressureUnits", "4").putBoolean("smoothingFilter", true)
                .putString("smoothingCoeff", "0.5").apply();
        BarometerActivity activity = start();
        sendReading(1000f);
        sendReading(1010f);
        assertEquals("1005.0", text(activity, R.id.textPressure));
    }

    @Test
    public void rowToggleCyclesTheRowsAndTheModeIsKept() {
        BarometerActivity activity = start();
        // Each row has its own toggle button. Pressure leads to altitude, altitude to combined,
        // and combined back to pressure, and the mode is stored as indicatorMode, with 2 for the
        // combined row.
        activity.findViewById(R.id.butPressureRow).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.altitudeRow).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pressureRow).getVisibility());
        activity.findViewById(R.id.butAltitudeRow).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.combinedRow).getVisibility());
        assertEquals(2, prefs().getInt("indicatorMode", 0));

        // A new activity reads indicatorMode on creation and so opens on the combined row.
        BarometerActivity restarted = start();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.combinedRow).getVisibility());
        restarted.findViewById(R.id.butCombinedRow).performClick();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.pressureRow).getVisibility());
    }

    @Test
    public void tapOnTheAltitudeSwitchesAbsoluteAndRelative() {
        // Mode 1 opens the screen on the altitude row.
        prefs().edit().putInt("indicatorMode", 1).apply();
        BarometerActivity activity = start();
        sendReading(1000f);
        assertEquals("abs", text(activity, R.id.textAltitudeMode));
        activity.findViewById(R.id.textAltitude).performClick();
        assertEquals("rel", text(activity, R.id.textAltitudeMode));
        // Switching to relative shows 0.00 at the current reading.
        assertEquals("0.00", text(activity, R.id.textAltitude));
        activity.findViewById(R.id.textAltitude).performClick();
        assertEquals("abs", text(activity, R.id.textAltitudeMode));
    }

    @Test
    public void longPressMarksThePressureAndTheDialShowsItAfterARestart() {
        prefs().edit().putBoolean("showMarker", true).putString("pressureUnits", "4").apply();
        BarometerActivity activity = start();
        sendReading(1001f);
        // A long press stores the current reading and its time, and a new activity reads them back
        // into the dial's mMarkedValue.
        activity.mViewBarometer.performLongClick();
        assertEquals(1001f, prefs().getFloat("markedValue", 0), 0.001f);
        assertTrue(prefs().getLong("markedTimeStamp", -1) > 0);

        assertEquals(1001f, start().mViewBarometer.mMarkedValue, 0.001f);
    }

    @Test
    public void aSensorReportingTimes100KeepsItsValueOnResumeAndOnTheAltitudeTap() {
        // With landRoverFix on, a raw 101320 is shown as 1013.2, a factor of 100. The checks after
        // resume and after onAltitudeClick make sure neither path shows the raw value again.
        prefs().edit().putBoolean("landRoverFix", true).putString("pressureUnits", "4").apply();
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        sendReading(101320f);
        assertEquals("1013.2", text(controller.get(), R.id.textPressure));
        controller.pause().resume();
        assertEquals("1013.2", text(controller.get(), R.id.textPressure));
        controller.get().onAltitudeClick(null);
        assertEquals("1013.2", text(controller.get(), R.id.textPressure));
    }

    /** Counts the history markers that the dial draws. */
    private static int historyMarkers(BarometerActivity activity) {
        BarometerView dial = activity.mViewBarometer;
        int[] markers = {0};
        // A Canvas subclass counts the drawPath calls made with the dial's history-marker paint.
        // The bitmap only gives the canvas a size.
        dial.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                if (paint == dial.mHistMarkersPaint) {
                    markers[0]++;
                }
            }
        });
        return markers[0];
    }

    @Test
    public void historyMarkersShowTheStoredExtremesAndNoneWithoutRecords() {
        prefs().edit().putBoolean("showHistMinMax", true).apply();
        // With no stored records no markers are drawn; the two records give a minimum and a
        // maximum marker.
        assertEquals(0, historyMarkers(start()));
        Device.addRecord(System.currentTimeMillis(), 1000f, "");
        Device.addRecord(System.currentTimeMillis(), 1020f, "");
        assertEquals(2, historyMarkers(start()));
    }

    @Test
    public void tapOnTheDialValueSwapsTheUnits() {
        prefs().edit().putString("pressureUnitsSecondary", "4").apply();
        BarometerActivity activity = start();
        sendReading(1013.2f);
        BarometerView dial = activity.mViewBarometer;
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the centre of the value area swaps the primary and secondary
        // units in preferences.
        dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                dial.mValueRect.centerX(), dial.mValueRect.centerY(), 0));
        assertEquals("4", prefs().getString("pressureUnits", null));
        assertEquals("0", prefs().getString("pressureUnitsSecondary", null));
        assertEquals("hPa", text(activity, R.id.textPressureUnits));
        // 1013.2 hPa is now shown as it is, where mmHg gave 760.0.
        assertEquals("1013.2", text(activity, R.id.textPressure));
    }

    @Test
    public void miniGraphPlotsTheStoredRecordsOrShowsTheNoDataWarnings() {
        prefs().edit().putBoolean("pressureGraph", true).apply();
        BarometerActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barometerGraphRow).getVisibility());
        // Without records the plotter has no values and three no-data warnings, and drawing must
        // still succeed.
        assertNull(activity.mPlotter.mValues);
        assertEquals(3, activity.mPlotter.mNoDataWarnings.length);
        activity.mPressurePlotView.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));

        long now = System.currentTimeMillis();
        // Three records one to three hours old, oldest first; the activity is then rebuilt so the
        // plotter picks them up.
        for (int i = 3; i >= 1; i--) {
            Device.addRecord(now - i * 3600000L, 1000f + i, "");
        }
        activity = start();
        assertEquals(3, activity.mPlotter.mValues.length);
        assertEquals(activity.mPlotter, activity.mPressurePlotView.plotter);
        activity.mPressurePlotView.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        // After a draw the plotter has a positive width.
        assertTrue(activity.mPlotter.mWidth > 0);
    }

    @Test
    public void miniGraphOfEqualRecordsIsAFlatLine() {
        prefs().edit().putBoolean("pressureGraph", true).apply();
        long now = System.currentTimeMillis();
        Device.addRecord(now - 7200000L, 1000f, "");
        Device.addRecord(now - 3600000L, 1000f, "");
        BarometerActivity activity = start();
        activity.mPressurePlotView.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
        // Two equal values leave no spread between minimum and maximum, and the second scaled
        // point must land exactly on mPlotEndY.
        assertEquals(activity.mPlotter.mPlotEndY, activity.mPlotter.mScaledValues[1], 0.01f);
    }

    @Test
    public void buttonsAndMenuOpenEveryTarget() {
        BarometerActivity activity = start();
        // Pairs of action id and expected activity class; each processAction must start exactly
        // that activity.
        Object[][] buttons = {
                {R.id.butAltimeter, AltimeterActivity.class}, {R.id.butGraph, GraphActivity.class},
                {R.id.barometerGraph, GraphActivity.class}, {R.id.butDataTable, DataTableActivity.class},
                {R.id.butCopyright, AboutActivity.class}, {R.id.butHelp, HelpActivity.class},
                {R.id.butSettings, PreferencesActivity.class}, {R.id.butInfo, SensorInfoActivity.class}};
        for (Object[] button : buttons) {
            activity.processAction((Integer) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), nextStarted(activity).getComponent().getClassName());
        }
        activity.processAction(R.id.butAltitudeGraph);
        Intent intent = nextStarted(activity);
        assertEquals(GraphActivity.class.getName(), intent.getComponent().getClassName());
        // The altitude graph opens GraphActivity with PressureMode false. Using true as the
        // default makes a missing extra fail the check.
        assertFalse(intent.getBooleanExtra("PressureMode", true));

        // The forum, FAQ and rating actions open links with ACTION_VIEW, while feedback goes
        // through a chooser.
        int[] links = {R.id.butOpenForum, R.id.butOpenFaq, R.id.butRating};
        for (int id : links) {
            activity.processAction(id);
            assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
        }
        activity.processAction(R.id.butFeedback);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(activity).getAction());

        // the consent stand-in needs no privacy options, so the menu hides them
        activity.findViewById(R.id.butMenu).performClick();
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.butPrivacySettings).isVisible());
        // Export stays visible in the same popup.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.butExportPrefs).isVisible());
    }

    @Test
    public void freshInstallKeepsThePressureNotificationAndAsksForItsPermission() {
        NotificationManager manager = (NotificationManager) Device.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // as on Android 13+ while the permission is missing
        shadowOf(manager).setNotificationsEnabled(false);
        ActivityController<BarometerActivity> controller = Robolectric.buildActivity(BarometerActivity.class).setup();
        // The activity asks for POST_NOTIFICATIONS on start. After a reading and a resume, the
        // pressure notification with id 1 must still be posted.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        sendReading(1005f);
        controller.pause().resume();
        assertNotNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void withoutASensorTheDialogOpensTheDataSourceSettings() {
        // as on a device without the sensor: no sensor, and registering for it fails
        shadowOf(Device.sensorManager()).removeSensor(Device.sSensor);
        shadowOf(Device.sensorManager()).setForceListenersToFail(true);
        BarometerActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.no_sensor_error_title), shadowOf(dialog).getTitle().toString());
        // The positive button leads to the settings with the dataSourcesScreen extra, once idling
        // has run the click's posted work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle();
        Intent intent = nextStarted(activity);
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("dataSourcesScreen", false));
    }

    @Test
    public void adsInitializeOnceAndTheFallbackBannerShows() throws InterruptedException {
        BarometerActivity activity = start();
        View banner = activity.findViewById(R.id.adView);
        // Ad setup completes asynchronously, so the banner is polled for up to 50 × 50 ms = 2.5 s,
        // idling the main looper each time.
        for (int i = 0; i < 50 && banner.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            Device.idle();
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The fallback banner shows while the AdMob view stays hidden, and
        // isMobileAdsInitializeCalled records that initialization ran.
        assertEquals(View.GONE, activity.findViewById(R.id.adMobView).getVisibility());
        assertTrue(activity.mAdsManager.isMobileAdsInitializeCalled.get());
    }

    @Test
    public void interstitialShownFromAnotherThreadSurvivesAReload() throws InterruptedException {
        BarometerActivity activity = start();
        int[] shown = {0};
        // An InterstitialAd subclass that only counts its show calls.
        activity.mAdsManager.mInterstitialAd = new InterstitialAd() {
            @Override
            public void show(Activity a) {
                shown[0]++;
            }
        };
        // showInterstitial runs on a background thread. After the join, the reload clears
        // mInterstitialAd, yet once the main looper idles, the ad set earlier has been shown
        // exactly once.
        Thread thread = new Thread(activity.mAdsManager::showInterstitial);
        thread.start();
        thread.join();
        activity.mAdsManager.enableInterstitial(true);
        activity.mAdsManager.loadInterstitialAd();
        assertNull(activity.mAdsManager.mInterstitialAd);
        Device.idle();
        assertEquals(1, shown[0]);
    }

    @Test
    public void firstStartTurnsCrashReportsOnAndCollectionFollowsTheSetting() {
        start();
        // The first start turns crash reports on and clears isFirstTime.
        assertTrue(prefs().getBoolean("sendCrashlogs", false));
        assertFalse(prefs().getBoolean("isFirstTime", true));

        prefs().edit().putBoolean("sendCrashlogs", false).apply();
        // A start with sendCrashlogs false must disable collection, so a recorded exception logs
        // nothing under the Crashlytics tag. The log is cleared first so earlier output cannot
        // count.
        start();
        ShadowLog.clear();
        FirebaseCrashlytics.getInstance().recordException(new Exception("test"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
    }
}
