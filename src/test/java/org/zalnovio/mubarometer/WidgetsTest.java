/*
 * Robolectric tests that place each kind of home-screen barometer widget through the shadow
 * AppWidgetManager, send it a pressure reading and check what the rendered view shows or does.
 * setUp writes the preferences every test starts from, and single tests add their own keys first,
 * so all keys are stored before any widget is created. Results are read back from the widget
 * views, the application's queue of started activities, or its list of sent broadcasts.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.prefs;
import static org.zalnovio.mubarometer.Device.sendReading;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Built again for every test, since JUnit makes a new instance of the class for each test
     * method.
     */
    private final ShadowAppWidgetManager mWidgets = shadowOf(AppWidgetManager.getInstance(Device.context()));

    @Before
    public void setUp() {
        Device.withPressureSensor();
        // apply() updates the in-memory preferences at once, so the values can be read as soon as
        // it returns even though the disk write comes later.
        prefs().edit().putString("dataSources", "1").putString("pressureUnits", "4")
                .putString("widgetAccuracy", "2").apply();
    }

    /** Places a widget as a home screen would, and sends it a reading. */
    private View place(Class<? extends AppWidgetProvider> provider, int layout, float hPa) {
        int id = mWidgets.createWidget(provider, layout);
        // The reading is sent after the widget is created, so the update it causes has a placed
        // widget to reach.
        sendReading(hPa);
        return mWidgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void everyWidgetShowsThePressureWithItsAccuracy() {
        // Each row holds the provider class, its layout, the pressure text id and the units text
        // id; a units id of 0 marks a layout without a units view, as for the circle widget, and
        // skips that check.
        Object[][] widgets = {
                {BaseBarometerAppWidget.class, R.layout.widget, R.id.wTextPressure, R.id.wTextPressureUnits},
                {DoubleBarometerAppWidget.class, R.layout.double_app_widget, R.id.w2TextPressure, R.id.w2TextPressureUnits},
                {CircleBarometerAppWidget.class, R.layout.circle_app_widget, R.id.wcTextPressure, 0},
                {DoubleCircleBarometerAppWidget.class, R.layout.double_circle_app_widget, R.id.w3TextPressure, R.id.w3TextPressureUnits},
                {DarkBarometerAppWidget.class, R.layout.transparent_dark_widget, R.id.wDarkTextPressure, R.id.wDarkTextPressureUnits},
                {LightBarometerAppWidget.class, R.layout.transparent_light_widget, R.id.wLightTextPressure, R.id.wLightTextPressureUnits}};
        for (Object[] widget : widgets) {
            // The casts turn Object cells back into their types; the Class cast is unchecked,
            // hence the suppression.
            @SuppressWarnings("unchecked")
            View view = place((Class<? extends AppWidgetProvider>) widget[0], (Integer) widget[1], 1013.25f);
            // The class name is the failure message, so a mismatch names the widget; 1013.25 hPa
            // is expected as "1,013.25", with a grouping comma.
            assertEquals(widget[0].toString(), "1,013.25", text(view, (Integer) widget[2]));
            if ((Integer) widget[3] != 0) {
                assertEquals("hPa", text(view, (Integer) widget[3]));
            }
        }
    }

    @Test
    public void widgetsDrawTheirIconGaugeTransparencyAndColours() {
        prefs().edit().putInt("widgetTransparency", 20).putInt("widgetTextColor", Color.YELLOW)
                .putInt("widgetBackgroundColor", Color.BLUE).apply();
        View base = place(BaseBarometerAppWidget.class, R.layout.widget, 1030f);
        ImageView background = base.findViewById(R.id.widget);
        // 204 is 80 percent of 255, that is full opacity less the 20 stored as widgetTransparency.
        assertEquals(204, background.getImageAlpha());
        assertEquals(Color.BLUE, ((PorterDuffColorFilter) background.getColorFilter()).getColor());
        assertEquals(Color.YELLOW, ((TextView) base.findViewById(R.id.wTextPressure)).getCurrentTextColor());

        View twin = place(DoubleBarometerAppWidget.class, R.layout.double_app_widget, 1030f);
        // The shadow drawable records the resource it was loaded from, so the test can check that
        // 1030 hPa picks sun_light.
        assertEquals(R.drawable.sun_light,
                shadowOf(((ImageView) twin.findViewById(R.id.wWeatherIcon)).getDrawable()).getCreatedFromResId());
        View circle = place(CircleBarometerAppWidget.class, R.layout.circle_app_widget, 1030f);
        assertNotNull(((ImageView) circle.findViewById(R.id.wcScaleImage)).getDrawable());
        View doubleCircle = place(DoubleCircleBarometerAppWidget.class, R.layout.double_circle_app_widget, 1030f);
        assertNotNull(((ImageView) doubleCircle.findViewById(R.id.w3WeatherIcon)).getDrawable());
    }

    @Test
    public void twoWidgetsOfOneKindBothTakeTheTextSize() {
        prefs().edit().putInt("widgetTextSize", 30).apply();
        // Two widgets of one provider, created together, so one update has to reach both ids.
        int[] ids = mWidgets.createWidgets(BaseBarometerAppWidget.class, R.layout.widget, 2);
        sendReading(1010f);
        for (int id : ids) {
            TextView pressure = mWidgets.getViewFor(id).findViewById(R.id.wTextPressure);
            // 30 is the widgetTextSize set above; the 0.01 tolerance allows for float rounding.
            assertEquals(30f, pressure.getTextSize(), 0.01f);
        }
    }

    @Test
    public void syncButtonTakesANewReading() {
        View widget = place(BaseBarometerAppWidget.class, R.layout.widget, 1010f);
        widget.findViewById(R.id.wSyncButton).performClick();
        Device.idle();
        sendReading(1020.5f);
        // The view returned by place() is read again, so it must show the second reading; 1020.5
        // is expected with no trailing zero.
        assertEquals("1,020.5", text(widget, R.id.wTextPressure));
    }

    @Test
    public void tappingAWidgetOpensTheMainScreenAndThenTheGraph() {
        prefs().edit().putBoolean("widgetOpenGraph", true).apply();
        View widget = place(BaseBarometerAppWidget.class, R.layout.widget, 1010f);
        widget.findViewById(R.id.widget).performClick();
        // getNextStartedActivity removes and returns the oldest intent the application started,
        // here the one sent by the tap.
        Intent intent = shadowOf((Application) Device.context()).getNextStartedActivity();
        assertEquals(BarometerActivity.class.getName(), intent.getComponent().getClassName());
        BarometerActivity main = Robolectric.buildActivity(BarometerActivity.class, intent).setup().get();
        boolean graphOpened = false;
        // The loop drains everything the main screen started, since the graph need not come first;
        // intents with no component are skipped, and |= keeps the flag true once the graph is
        // seen.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            graphOpened |= started.getComponent() != null
                    && GraphActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(graphOpened);
    }

    @Test
    public void updateWidgetsSendsTheUpdateToEveryPlacedWidgetClass() {
        int dark = mWidgets.createWidget(DarkBarometerAppWidget.class, R.layout.transparent_dark_widget);
        int light = mWidgets.createWidget(LightBarometerAppWidget.class, R.layout.transparent_light_widget);
        BaseBarometerAppWidget.updateWidgets(Device.context());
        List<Intent> updates = shadowOf((Application) Device.context()).getBroadcastIntents();
        // Only the two classes with placed widgets get a broadcast, Dark before Light, each
        // carrying only its own widget id.
        assertEquals(2, updates.size());
        assertEquals(DarkBarometerAppWidget.class.getName(), updates.get(0).getComponent().getClassName());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, updates.get(0).getAction());
        assertArrayEquals(new int[]{dark}, updates.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertEquals(LightBarometerAppWidget.class.getName(), updates.get(1).getComponent().getClassName());
        assertArrayEquals(new int[]{light}, updates.get(1).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }
}
