/*
 * Robolectric tests of the pressure graph screen: records are stored through the content provider
 * at times relative to one instant, the activity is built, and its chart, data set, paging and
 * settings fields are read directly. The chart's entries are read back as y values in entry order.
 * Preference changes are followed by pause and resume so the activity rereads them, and controls
 * are driven by clicks, text input and a seek bar.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.addRecord;
import static org.zalnovio.mubarometer.Device.prefs;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalnovio.mubarometer.db.BarometerContentProvider;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    /**
     * One minute in milliseconds.
     */
    private static final long MINUTE = 60000;
    private final long mNow = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Fixed before each activity is built, so values come out in the same unit in every test.
        prefs().edit().putString("pressureUnits", "4").apply();
    }

    private static GraphActivity start() {
        return Robolectric.buildActivity(GraphActivity.class).setup().get();
    }

    private static float[] values(GraphActivity activity) {
        // Needs a non-null data set, so it cannot be used when there are no records.
        List<Entry> entries = activity.mDataSet.getValues();
        float[] values = new float[entries.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = entries.get(i).getY();
        }
        return values;
    }

    private static String text(GraphActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void chartHoldsTheRecordsOfTheChosenPeriodInTimeOrderInTheUnit() {
        // stored out of time order, as after an import of older readings
        addRecord(mNow - 10 * MINUTE, 1001f, "");
        // The record 180 minutes old is outside the default period, so the chart holds two values,
        // oldest first: 1003 then 1001.
        addRecord(mNow - 40 * MINUTE, 1003f, "");
        addRecord(mNow - 180 * MINUTE, 995f, "");
        GraphActivity activity = start();
        // the default period is one hour
        assertEquals(2, values(activity).length);
        assertEquals(1003f, values(activity)[0], 0.001f);
        assertEquals(1001f, values(activity)[1], 0.001f);
        // Min and max are printed with two decimals.
        assertEquals("min 1001.00, max 1003.00", text(activity, R.id.textMinMax));

        // Position 2 widens the period enough to take in the record three hours old; idling runs
        // the reload it posts.
        activity.mPeriodSpinner.setSelection(2);
        Device.idle();
        assertEquals(3, values(activity).length);
        assertEquals("min 995.00, max 1003.00", text(activity, R.id.textMinMax));
    }

    @Test
    public void withoutRecordsTheChartHasNoData() {
        GraphActivity activity = start();
        // With no records neither chart data nor a data set exists.
        assertNull(activity.mLineChart.getData());
        assertNull(activity.mDataSet);
    }

    @Test
    public void altitudeModeShowsTheAltitudesAndTheirMinAndMax() {
        addRecord(mNow - 30 * MINUTE, 1015f, "");
        addRecord(mNow - 20 * MINUTE, 1020f, "");
        addRecord(mNow - 10 * MINUTE, 1025f, "");
        // A false PressureMode extra switches the chart to altitudes.
        Intent intent = new Intent(Device.context(), GraphActivity.class).putExtra("PressureMode", false);
        GraphActivity activity = Robolectric.buildActivity(GraphActivity.class, intent).setup().get();
        // Altitude against the standard atmosphere; 1015 hPa is above it, so the value is
        // negative, about -14.56 m.
        assertEquals(SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, 1015f),
                values(activity)[0], 0.01f);
        // Higher pressure gives lower altitude: 1025 hPa gives the minimum -97.37 and 1015 hPa the
        // maximum -14.56.
        assertEquals("min -97.37, max -14.56", text(activity, R.id.textMinMax));
    }

    @Test
    public void pagingMovesTheWindowByOnePeriod() {
        addRecord(mNow - 90 * MINUTE, 990f, "");
        addRecord(mNow - 30 * MINUTE, 1010f, "");
        GraphActivity activity = start();
        // Page 0 covers the last hour and holds only the record 30 minutes old.
        assertEquals(1010f, values(activity)[0], 0.001f);
        activity.findViewById(R.id.btPagePrev).performClick();
        // Page 1 covers the hour before, holding the record 90 minutes old.
        assertEquals(990f, values(activity)[0], 0.001f);
        // nothing is older: the window stays on the last page with records
        activity.findViewById(R.id.btPagePrev).performClick();
        assertEquals(1, activity.mCurrentPage);
        assertEquals(990f, values(activity)[0], 0.001f);
        activity.findViewById(R.id.btPageNext).performClick();
        activity.findViewById(R.id.btPageNext).performClick();
        // Two clicks forward from page 1 end on page 0, the newest page, which holds 1010.
        assertEquals(0, activity.mCurrentPage);
        assertEquals(1010f, values(activity)[0], 0.001f);
    }

    @Test
    public void withAStartHourEachDayPageStartsOneDayEarlierAndTurningItOffTakes() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mNow);
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // 03:00 today in local time; the records sit 36 hours before, 12 hours before and 30
        // minutes after it, so each is one day from the next.
        long startTs = calendar.getTimeInMillis();
        addRecord(startTs - 36 * 60 * MINUTE, 990f, "");
        addRecord(startTs - 12 * 60 * MINUTE, 1000f, "");
        addRecord(startTs + 30 * MINUTE, 1010f, "");
        // With the start hour set to 3, each page begins at 03:00, so each previous-page click
        // moves one day back.
        prefs().edit().putInt("graphPeriod", 4).putBoolean("isSpecialStartHour", true)
                .putString("specialStartHourValue", "3").apply();
        ActivityController<GraphActivity> controller = Robolectric.buildActivity(GraphActivity.class).setup();
        GraphActivity activity = controller.get();
        assertEquals(1010f, values(activity)[0], 0.001f);
        activity.findViewById(R.id.btPagePrev).performClick();
        assertEquals(1000f, values(activity)[0], 0.001f);
        activity.findViewById(R.id.btPagePrev).performClick();
        assertEquals(990f, values(activity)[0], 0.001f);

        prefs().edit().putBoolean("isSpecialStartHour", false).apply();
        // Pause and resume make the activity reread preferences; with the option off the start
        // hour falls back to -1.
        controller.pause().resume();
        assertEquals(-1, activity.mStartDayHour);
    }

    @Test
    public void controlsSmoothTheLineSetTheRangeAndTheFontSize() {
        addRecord(mNow - 30 * MINUTE, 1000f, "");
        addRecord(mNow - 20 * MINUTE, 1010f, "");
        GraphActivity activity = start();
        ((EditText) activity.findViewById(R.id.editSmoothCoeff)).setText("0.5");
        activity.findViewById(R.id.checkBoxSmoothing).performClick();
        // Smoothing 1010 after 1000 with coefficient 0.5 gives 1000 + 0.5 * (1010 - 1000) = 1005.
        assertEquals(1005f, values(activity)[1], 0.001f);
        // each load smooths from its own first row
        ((EditText) activity.findViewById(R.id.editSmoothCoeff)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(1000f, values(activity)[0], 0.001f);
        assertEquals(1005f, values(activity)[1], 0.001f);

        ((EditText) activity.findViewById(R.id.edYMin)).setText("990");
        ((EditText) activity.findViewById(R.id.edYMax)).setText("1020");
        activity.findViewById(R.id.checkBoxYAxisScale).performClick();
        // With the scale box checked, the entered 990 and 1020 become the left axis bounds.
        assertEquals(990f, activity.mLineChart.getAxisLeft().getAxisMinimum(), 0.001f);
        assertEquals(1020f, activity.mLineChart.getAxisLeft().getAxisMaximum(), 0.001f);
        activity.findViewById(R.id.checkBoxYAxisScale).performClick();
        // Unchecking it leaves the minimum unset, read back as NaN.
        assertTrue(Float.isNaN(activity.mLineChart.getAxisLeft().getAxisMinimum()));

        ((SeekBar) activity.findViewById(R.id.seekbarFontSize)).setProgress(10);
        // Progress 10 gives 16 dp, shown with a leading space and applied to the axis text.
        assertEquals(16, activity.mChartTextSize);
        assertEquals(" 16 dp", text(activity, R.id.textFontSize));
        assertEquals(16f, activity.mLineChart.getAxisLeft().getTextSize(), 0.001f);
    }

    @Test
    public void settingsButtonOpensTheGraphSettingsAndTheNormalRangeLinesFollowThem() {
        addRecord(mNow - 30 * MINUTE, 1000f, "");
        ActivityController<GraphActivity> controller = Robolectric.buildActivity(GraphActivity.class).setup();
        GraphActivity activity = controller.get();
        // Normal range lines are off by default.
        assertTrue(activity.mLineChart.getAxisLeft().getLimitLines().isEmpty());
        activity.findViewById(R.id.butGraphSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
        // The settings button opens the preferences with the detailed graph settings asked for.
        assertTrue(intent.getBooleanExtra("DetailedGraphSettings", false));

        // Turning on the normal range from 1000 to 1020 adds two limit lines on the next resume.
        prefs().edit().putBoolean("graphNormalValues", true).putString("pressureMinNormal", "1000")
                .putString("pressureMaxNormal", "1020").apply();
        controller.pause().resume();
        List<LimitLine> lines = activity.mLineChart.getAxisLeft().getLimitLines();
        assertEquals(2, lines.size());
        assertEquals(1000f, lines.get(0).getLimit(), 0.001f);
        prefs().edit().putString("pressureMinNormal", "1005").apply();
        controller.pause().resume();
        // After a second resume there are still two lines, not four, and the lower one moved to
        // 1005.
        assertEquals(2, lines.size());
        assertEquals(1005f, lines.get(0).getLimit(), 0.001f);
    }

    @Test
    public void longPressAnnotatesTheRecordAndColoursItsPoint() {
        addRecord(mNow - 30 * MINUTE, 1000f, "");
        long id = addRecord(mNow - 20 * MINUTE, 1010f, "-rain");
        GraphActivity activity = start();
        // The annotation starting with "-" makes the second point red.
        assertEquals(Color.rgb(255, 0, 0), (int) activity.mDataSet.getCircleColors().get(1));

        // A press at the chart's right edge picks the newest point, so the dialog opens with its
        // annotation "-rain".
        activity.onChartLongPressed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                activity.mLineChart.getWidth(), 10, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = dialog.findViewById(R.id.editAnnot);
        assertEquals("-rain", edit.getText().toString());
        edit.setText("+sun");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the save the dialog's button posts before the database is checked.
        Device.idle();

        // The record is looked up by the id its insert returned.
        try (Cursor c = Device.context().getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                null, "_id = ?", new String[]{Long.toString(id)}, null)) {
            c.moveToFirst();
            assertEquals("+sun", c.getString(c.getColumnIndexOrThrow("annotation")));
        }
        // The new "+" annotation turns the same point green.
        assertEquals(Color.rgb(0, 255, 0), (int) activity.mDataSet.getCircleColors().get(1));
        GraphActivity.DataMarkerView marker = activity.new DataMarkerView(activity, R.layout.marker_view);
        // The marker shown for that point carries the new annotation and non-empty content.
        marker.refreshContent(activity.mDataSet.getValues().get(1), null);
        assertEquals("+sun", marker.mDataAnnotation.getText().toString());
        assertFalse(marker.mDataContent.getText().toString().isEmpty());
    }
}
