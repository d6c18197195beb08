/*
 * Robolectric tests for the altimeter screen, the location-based altitude on both screens, and GPS
 * altitude parsing in MBLocationManager. setUp installs a pressure sensor and fixes the pressure
 * units and altimeter accuracy, so the values shown can be compared with the readings sent.
 * number() reads a view as a float, location() grants fine location and turns the network provider
 * on, and fix() builds a location at a given altitude. Readings go in through Device.sendReading,
 * and location fixes through the shadow location manager, after which the looper is idled.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.prefs;
import static org.zalnovio.mubarometer.Device.sendReading;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AltimeterTest {
    private AltimeterActivity mActivity;

    @Before
    public void setUp() {
        Device.withPressureSensor();
        prefs().edit().putString("pressureUnits", "4").putString("relAltimeterAccuracy", "1").apply();
    }

    private float number(int id) {
        // Grouping commas are removed so that a value such as "1,000" parses.
        return Float.parseFloat(((TextView) mActivity.findViewById(id)).getText().toString().replace(",", ""));
    }

    /** Location allowed, with the network provider on. */
    private static ShadowLocationManager location() {
        // Grants the fine-location permission and turns the network provider on, so the screens
        // take the location path.
        shadowOf((Application) Device.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) Device.context().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return location;
    }

    private static Location fix(double altitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // Fixed coordinates: the tests check only the altitude.
        location.setLatitude(48.1);
        location.setLongitude(11.5);
        location.setAltitude(altitude);
        return location;
    }

    @Test
    public void firstReadingIsTheReferenceAndLaterOnesGiveTheElevation() {
        mActivity = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
        // The first reading is the reference: 1000 is shown as the reference pressure, and the
        // reference altitude is barometricElevation(1000, 26), shown rounded. The temperature
        // starts at 26, as the plus button turning it into "27" confirms.
        sendReading(1000f);
        float refAltitude = (float) UnitsManager.barometricElevation(1000f, 26f);
        assertEquals(1000f, number(R.id.altTextRefPressure), 0.01f);
        assertEquals(Math.round(refAltitude), number(R.id.altTextRefLatitude), 0.01f);

        sendReading(990f);
        double elevation = UnitsManager.barometricElevation(1000f, 990f, 26f);
        assertEquals(990f, number(R.id.altCurPressure), 0.01f);
        // The difference is 990 - 1000 = -10.
        assertEquals(-10f, number(R.id.altDiffPressure), 0.01f);
        assertEquals(elevation, number(R.id.altRelElevation), 0.05);
        // The absolute altitude is the reference altitude plus the relative elevation, rounded.
        assertEquals(Math.round(refAltitude + elevation), number(R.id.altAbsAltitude), 0.01f);

        // one degree warmer gives a larger elevation for the same pressure difference
        mActivity.findViewById(R.id.altButPlus).performClick();
        // Plus raises the temperature to 27 and the elevation is recomputed with it. Minus brings
        // back the value computed at 26.
        assertEquals("27", ((TextView) mActivity.findViewById(R.id.altTextTemperature)).getText().toString());
        assertEquals(UnitsManager.barometricElevation(1000f, 990f, 27f), number(R.id.altRelElevation), 0.05);
        mActivity.findViewById(R.id.altButMinus).performClick();
        assertEquals(elevation, number(R.id.altRelElevation), 0.05);
    }

    @Test
    public void differencesLeaveOutThePressureOffsetAndFollowTheAltitudeUnit() {
        // A pressure offset of "2" shifts both readings alike, so differences stay 0 and then -10.
        // altitudeUnits "1" scales the elevation by 3.28084, metres to feet.
        prefs().edit().putString("pressureOffset", "2").putString("altitudeUnits", "1").apply();
        mActivity = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
        sendReading(1000f);
        assertEquals(0f, number(R.id.altDiffPressure), 0.01f);
        sendReading(990f);
        assertEquals(-10f, number(R.id.altDiffPressure), 0.01f);
        assertEquals(UnitsManager.barometricElevation(1000f, 990f, 26f) * 3.28084, number(R.id.altRelElevation), 0.05);
    }

    @Test
    public void pauseStopsTheReadingsAndStartTakesANewReference() {
        mActivity = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
        sendReading(1000f);
        // While paused the button reads "Resume" and readings are ignored, so 980 leaves the
        // current pressure at 1000. Resuming lets the next 980 through.
        mActivity.findViewById(R.id.altButPauseResume).performClick();
        assertEquals("Resume", ((TextView) mActivity.findViewById(R.id.altButPauseResume)).getText().toString());
        sendReading(980f);
        assertEquals(1000f, number(R.id.altCurPressure), 0.01f);
        mActivity.findViewById(R.id.altButPauseResume).performClick();
        sendReading(980f);
        assertEquals(980f, number(R.id.altCurPressure), 0.01f);

        // Idling lets the time view fill in, as HH:mm.
        Device.idle();
        assertTrue(((TextView) mActivity.findViewById(R.id.altTextTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        // Start takes a new reference: the next reading, 970, becomes the reference pressure and
        // the relative elevation goes back to 0.
        mActivity.findViewById(R.id.altButStart).performClick();
        sendReading(970f);
        assertEquals(970f, number(R.id.altTextRefPressure), 0.01f);
        assertEquals(0f, number(R.id.altRelElevation), 0.01f);
    }

    @Test
    public void buttonsOpenTheSettingsAndReturnToTheBarometer() {
        mActivity = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
        mActivity.findViewById(R.id.altButSettings).performClick();
        // Settings opens PreferencesActivity with AltimeterSettings set to true. The barometer
        // button finishes the altimeter.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("AltimeterSettings", false));
        mActivity.findViewById(R.id.altButBarometer).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void altimeterTakesTheReferenceAltitudeFromTheLocation() {
        prefs().edit().putBoolean("advAltimeterUseGPS", true).apply();
        ShadowLocationManager location = location();
        mActivity = Robolectric.buildActivity(AltimeterActivity.class).setup().get();
        // With advAltimeterUseGPS on, the network indicator shows. A fix at 300 then replaces the
        // barometric reference altitude, while the reference pressure stays the 1000 reading.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.imgWifi).getVisibility());
        sendReading(1000f);
        location.simulateLocation(fix(300));
        Device.idle();
        assertEquals(300f, number(R.id.altTextRefLatitude), 0.01f);
        assertEquals(1000f, number(R.id.altTextRefPressure), 0.01f);
    }

    @Test
    public void closingTheAltimeterBeforeAFixEndsTheLocationLookup() {
        prefs().edit().putBoolean("advAltimeterUseGPS", true).apply();
        ShadowLocationManager location = location();
        ActivityController<AltimeterActivity> controller = Robolectric.buildActivity(AltimeterActivity.class).setup();
        // The open screen holds one network location request, and destroying it removes the
        // request.
        assertEquals(1, location.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.pause().stop().destroy();
        assertTrue(location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void mainScreenTakesTheAltitudeFromTheLocationUntilTheProviderIsOff() {
        // With indicatorMode 1, the provider indicator shows and the fix altitude, 250, is
        // displayed. Turning the provider off hides the indicator after the looper runs.
        prefs().edit().putBoolean("advAltimeterUseGPS", true).putInt("indicatorMode", 1).apply();
        ShadowLocationManager location = location();
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locationProviderIndicator).getVisibility());
        location.simulateLocation(fix(250));
        Device.idle();
        assertEquals("250", ((TextView) activity.findViewById(R.id.textAltitude)).getText().toString());

        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Device.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.locationProviderIndicator).getVisibility());
    }

    @Test
    public void providerIndicatorWithoutAFixSaysTheLocationIsUnknown() {
        prefs().edit().putBoolean("advAltimeterUseGPS", true).putInt("indicatorMode", 1)
                .putBoolean("isWebPageAlertShown", true).apply();
        location();
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        // Tapping the indicator before any fix gives a dialog saying the location is unknown.
        activity.findViewById(R.id.locationProviderIndicator).performClick();
        assertEquals(activity.getString(R.string.li_location_is_unknown),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withLocationOffTheUserIsAskedToTurnItOn() {
        prefs().edit().putBoolean("advAltimeterUseGPS", true).putInt("indicatorMode", 1)
                .putBoolean("isWebPageAlertShown", true).apply();
        // With location services off, opening the main screen shows a dialog titled
        // altimeter_message.
        location().setLocationEnabled(false);
        BarometerActivity activity = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        assertEquals(activity.getString(R.string.altimeter_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void gpsAltitudeComesFromSentencesWithAtLeastSevenSatellites() {
        // A one-element array lets the anonymous listener store the altitude; NaN means no
        // altitude was reported.
        float[] altitude = {Float.NaN};
        MBLocationManager manager = new MBLocationManager(new MBLocationManager.MBLocationManagerListener() {
            @Override
            public void onAltitudeChanged(float newAltitude, boolean fromArchive) {
                altitude[0] = newAltitude;
            }

            @Override
            public void onLocationChanged(Location newLocation) {
            }

            @Override
            public void onProviderDisable(String provider) {
            }
        });
        // In a GGA sentence the satellite count is the seventh field, here 06, which is under
        // seven, so no altitude is reported.
        manager.onNmeaReceived(0, "$GPGGA,120000,4807.0,N,01131.0,E,1,06,0.9,545.4,M,46.9,M,,*47");
        assertTrue(Float.isNaN(altitude[0]));
        // With 08 satellites, the altitude field 545.4 is reported to the listener and kept,
        // together with the count of 8.
        manager.onNmeaReceived(0, "$GPGGA,120000,4807.0,N,01131.0,E,1,08,0.9,545.4,M,46.9,M,,*47");
        assertEquals(545.4f, altitude[0], 0.001f);
        assertEquals(8, manager.satellitesNumber());
        assertEquals(545.4f, manager.altitude(), 0.001f);
    }
}
