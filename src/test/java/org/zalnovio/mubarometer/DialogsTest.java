/*
 * Robolectric tests of the secondary screens: about, sensor info, location info and help. Each
 * test builds its activity, reads the shown texts by view id and checks the intents that buttons
 * start through the activity's shadow.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndItsButtonsOpenTheirLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Barometer version 1.0", text(activity, R.id.about_title));
        // The year is taken at run time, so the check stays valid in later years.
        assertTrue(text(activity, R.id.about_content).contains(Integer.toString(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
        int[] buttons = {R.id.button_pro_version, R.id.button_more_games, R.id.button_rate};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
            // getNextStartedActivity hands back started intents in order, so each pass checks the
            // intent of the button just clicked.
            activity.findViewById(id).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
        }
    }

    @Test
    public void sensorInfoShowsThePressureSensor() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensor).setName("Test barometer");
        // The sensor is registered before the activity is built, so the screen finds it when it is
        // set up.
        shadowOf((SensorManager) Device.context().getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        SensorInfoActivity activity = Robolectric.buildActivity(SensorInfoActivity.class).setup().get();
        assertEquals("Test barometer", text(activity, R.id.textSensorName));
        assertEquals(Integer.toString(Sensor.TYPE_PRESSURE), text(activity, R.id.textSensorType));
        // No version is set on the shadow sensor, so "0" is expected.
        assertEquals("0", text(activity, R.id.textSensorVersion));
    }

    @Test
    public void locationInfoShowsTheGivenRowsAndHidesTheUnknownOnes() {
        // The list is read by position; its fifth entry is null, and the satellites row is
        // expected hidden while the given rows are shown.
        Intent intent = new Intent(Device.context(), LocationInfoActivity.class).putStringArrayListExtra("keyLocationInfo",
                new ArrayList<>(Arrays.asList("48 6 0", "11 30 0", "520 m", "network", null)));
        LocationInfoActivity activity = Robolectric.buildActivity(LocationInfoActivity.class, intent).setup().get();
        assertEquals("520 m", text(activity, R.id.textLIAltitude));
        assertEquals("network", text(activity, R.id.textProvider));
        assertEquals(View.GONE, activity.findViewById(R.id.rowSatellites).getVisibility());
    }

    @Test
    public void helpShowsTheHelpText() {
        BarometerActivity main = Robolectric.buildActivity(BarometerActivity.class).setup().get();
        main.findViewById(R.id.butHelp).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The help screen is built from the intent the main screen started, as if opened from
        // there.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The content view's first child is a scroll view whose first child holds the help text.
        ScrollView content = (ScrollView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
