/*
 * Robolectric tests for the network data source. They cover finding a place through the device
 * location and a local weather server, the status on the data-source settings screen, and removing
 * the place. They also check that the main screen and logger use the server's pressure. setUp
 * starts a WeatherServer on the port of the app's service URL, fed with the rows of a CSV file,
 * and tearDown stops it. Replies arrive off the main thread, so the checks wait with
 * Device.waitFor instead of asserting at once.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.prefs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import weatherservice.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkSourceTest {
    /**
     * Each test gets its own server, stopped in tearDown or earlier by a test that needs the
     * service unreachable.
     */
    private WeatherServer mServer;
    /**
     * Kept so a test can drive the settings activity's lifecycle after opening the screen.
     */
    private ActivityController<PreferencesActivity> mSettings;

    /** The weather service stand-in, at the port of the app's weather_service_url. */
    @Before
    public void setUp() throws Exception {
        int port = URI.create(Device.context().getString(R.string.weather_service_url)).getPort();
        // The CSV path is resolved against the working directory the tests run in.
        mServer = new WeatherServer(port, Files.readAllLines(Paths.get("stubs/weatherservice/observations.csv")));
        mServer.start();
        // hPa makes the expected texts such as 1016.0 read directly as millibars.
        prefs().edit().putString("pressureUnits", "4").putBoolean("isWebPageAlertShown", true).apply();
        // Lets exact alarms be scheduled during these tests.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private PreferenceFragmentCompat dataSourceScreen() {
        Intent intent = new Intent(Device.context(), PreferencesActivity.class).putExtra("dataSourcesScreen", true);
        mSettings = Robolectric.buildActivity(PreferencesActivity.class, intent).setup();
        // Idling lets the fragment transaction for the data-source screen commit before the
        // fragment is looked up.
        Device.idle();
        return (PreferenceFragmentCompat) mSettings.get().getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Taps the find button with location allowed and the network provider on. */
    private static ShadowLocationManager findPlace(PreferenceFragmentCompat screen) {
        shadowOf((Application) Device.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) Device.context().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The permission and the enabled provider are set before the click, so the search can
        // start.
        screen.findPreference("keyDataSourceFindButton").performClick();
        return location;
    }

    private static void findPlaceAt(PreferenceFragmentCompat screen, double lat, double lon) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // Delivers the location to the request that the tap registered.
        findPlace(screen).simulateLocation(fix);
    }

    private static void useMunich() {
        // Data source "2" with coordinates that the server answers as Munich.
        prefs().edit().putString("dataSources", "2").putFloat("dataSourceLat", 48.1f).putFloat("dataSourceLon", 11.5f).apply();
    }

    @Test
    public void findPlaceStoresTheNearestPlaceOfTheService() throws InterruptedException {
        PreferenceFragmentCompat screen = dataSourceScreen();
        findPlaceAt(screen, 48.1, 11.5);
        // Waits until the country is stored, since the reply arrives asynchronously, then compares
        // every stored field and both summaries.
        Device.waitFor(() -> prefs().getString("dataSourceCountry", null) != null);
        assertEquals("Munich, Bavaria", prefs().getString("dataSourceCity", null));
        assertEquals("Germany", prefs().getString("dataSourceCountry", null));
        assertEquals(48.1f, prefs().getFloat("dataSourceLat", 0), 0.0001f);
        assertEquals(11.5f, prefs().getFloat("dataSourceLon", 0), 0.0001f);
        Preference status = screen.findPreference("keyDataSourceInfo");
        assertEquals(Device.context().getString(R.string.pr_data_source_status_updated), status.getSummary().toString());
        assertEquals("Munich, Bavaria", screen.findPreference("keyDataSourceCity").getSummary().toString());
    }

    @Test
    public void aSecondTapReplacesTheSearchAndLeavingTheScreenEndsIt() {
        PreferenceFragmentCompat screen = dataSourceScreen();
        findPlace(screen);
        ShadowLocationManager location = findPlace(screen);
        // The second tap replaces the first request, so exactly one is registered, and destroying
        // the screen removes it.
        assertEquals(1, location.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        mSettings.pause().stop().destroy();
        assertTrue(location.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void serviceErrorShowsTheErrorStatus() throws InterruptedException {
        // Stopping the server first makes the lookup fail, so the status title turns to the error
        // text and no city is stored.
        mServer.stop();
        PreferenceFragmentCompat screen = dataSourceScreen();
        findPlaceAt(screen, 48.1, 11.5);
        Preference status = screen.findPreference("keyDataSourceInfo");
        Device.waitFor(() -> Device.context().getString(R.string.pr_data_source_error).equals(status.getTitle().toString()));
        assertFalse(prefs().contains("dataSourceCity"));
    }

    @Test
    public void removePlaceClearsIt() {
        useMunich();
        prefs().edit().putString("dataSourceCity", "Munich, Bavaria").putString("dataSourceCountry", "Germany").apply();
        PreferenceFragmentCompat screen = dataSourceScreen();
        screen.findPreference("removePlaceButton").performClick();
        assertFalse(prefs().contains("dataSourceCity"));
        assertFalse(prefs().contains("dataSourceLat"));
        // Removal clears the place and sets dataSources to "-1", and the city summary falls back
        // to "?".
        assertEquals("-1", prefs().getString("dataSources", null));
        assertEquals("?", screen.findPreference("keyDataSourceCity").getSummary().toString());
        assertEquals(Device.context().getString(R.string.pr_data_source_status_removed),
                screen.findPreference("keyDataSourceInfo").getSummary().toString());
    }

    @Test
    public void mainScreenAndLoggerUseTheServicePressure() throws InterruptedException {
        useMunich();
        BarometerActivity main = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        TextView pressure = main.findViewById(R.id.textPressure);
        // 1016.0 is the value the server reports for these coordinates.
        Device.waitFor(() -> "1016.0".equals(pressure.getText().toString()));

        // the main screen armed the logger
        Device.alarms().fireAlarm(LoggerTest.loggerAlarm());
        // Firing the alarm stores one record, whose value 1016 becomes prevPressure.
        Device.waitFor(() -> LoggerTest.recordCount() == 1);
        assertEquals(1016f, prefs().getFloat("prevPressure", 0), 0.01f);
    }

    @Test
    public void mainScreenFollowsAPlaceSavedWhileItWasAway() throws InterruptedException {
        useMunich();
        ActivityController<BarometerActivity> main = Robolectric.buildActivity(BarometerActivity.class).setup();
        TextView pressure = main.get().findViewById(R.id.textPressure);
        Device.waitFor(() -> "1016.0".equals(pressure.getText().toString()));
        main.pause();
        // Coordinates changed while the screen was paused are picked up on resume, and the shown
        // value moves to the server's 1008.0 for the new place.
        prefs().edit().putFloat("dataSourceLat", 53.55f).putFloat("dataSourceLon", 9.99f).apply();
        main.resume();
        Device.waitFor(() -> "1008.0".equals(pressure.getText().toString()));
    }
}
