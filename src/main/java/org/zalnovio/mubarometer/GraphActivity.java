/*
 * Shows a line chart of recorded pressure, or of altitude derived from it, for a chosen time
 * window, with paging back through older windows, optional smoothing, a fixed or automatic y-axis
 * range, limit lines for normal pressure and per-point annotations. Settings come from shared
 * preferences in onCreate and onResume and are written back in onPause. Every reload goes through
 * updateChartPeriod or updatePage to fillGraph, which asks the inner PressureData to query the
 * content provider for one window, thin and filter the rows, and build chart entries plus a
 * parallel list of two-line x labels. Entry x values are indices into that label list, and the
 * axis formatter, the marker view and the long-press handler all rely on that.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.zalnovio.mubarometer.datafilters.DataFilter;
import org.zalnovio.mubarometer.datafilters.WeightedFilter;
import org.zalnovio.mubarometer.db.BarometerContentProvider;
import org.zalnovio.mubarometer.db.PressureDBHelper;
import org.zalnovio.mubarometer.prefsexts.FloatInputFilter;
import org.zalnovio.xbalib.XBAUtility;

public class GraphActivity extends BaseAdsActivity
        implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener,
        View.OnClickListener, OnChartGestureListener, AdManagerListener {
    /**
     * Window lengths in milliseconds, indexed by the period spinner position: 1, 3, 6 and 12
     * hours, then 1, 2, 4, 8, 16 and 32 days, then 366 and 3660 days. Index 4 is the 24-hour
     * window that PressureData.load treats specially when a start hour is set.
     */
    public static final long sPeriods[] = {3600*1000L, 3*3600*1000L, 6*3600*1000L, 12*3600*1000L,
            24*3600*1000L, 2*24*3600*1000L, 4*24*3600*1000L, 8*24*3600*1000L, 16*24*3600*1000L,      // 16 days
            32*24*3600*1000L, 366*24*3600*1000L, 366*10*24*3600*1000L};
    /**
     * Each view listed here gets this activity as its click listener in onCreate, ids not found in
     * the layout are skipped, and onClick dispatches on the same ids.
     */
    public static final int butIds[] = {R.id.btPagePrev, R.id.btControlsVisibility, R.id.btPageNext, R.id.butGraphSettings,
            R.id.checkBoxSmoothing, R.id.checkBoxYAxisScale};

    /**
     * Chart text size in dp; the seekbar holds it offset by 6, so progress 0 means 6 dp and
     * progress 10 means 16 dp.
     */
    public int mChartTextSize = 10;
    /**
     * Pixel form of the text size, computed in onResume and used by DataMarkerView to lift the
     * marker above the touched point.
     */
    public float mChartTextSizePixels = 10;
    public LinearLayout mTrFontSize;
    public LinearLayout mTrSmoothing;
    public LinearLayout mTrYAxisParams;
    public Button mButtonControlsVisibility;
    /**
     * State of the collapsible control rows; onResume loads the stored value inverted and then
     * toggles once, so the views and button caption get applied as well.
     */
    public boolean mAreControlsVisible = true;

    public LineChart mLineChart;
    public Spinner mPeriodSpinner;
    public SeekBar mSeekbarFontSize;
    public TextView mTextFontSize;

    public TextView mTextMinMax;

    /**
     * Two-line labels, date then time, rebuilt on every load; element i belongs to the entry whose
     * x value is i.
     */
    public ArrayList mXLabels;
    public boolean mShowYear = true;
    /**
     * Set from the intent extra; false switches the chart to altitude values and drops the y-axis
     * range controls and the limit lines.
     */
    public boolean mIsPressureMode = true;

    /**
     * Circle colors picked by annotation prefix: a leading minus gives the red one, a leading plus
     * the green one, anything else the normal one.
     */
    public final int badCircleColor = Color.rgb(255, 0, 0);
    public final int goodCircleColor = Color.rgb(0, 255, 0);
    public final int normalCircleColor = Color.rgb(140, 234, 225);

    /**
     * Created by the first fillGraph that finds entries and then reused with only its values
     * replaced; several methods check it for null before touching the chart.
     */
    public LineDataSet mDataSet;

    public CheckBox mCheckboxYAxisAutoScale;
    public CheckBox mCheckboxSmoothing;
    public EditText mEditTextSmoothingCoeff;
    public EditText mEditYAxisMin;
    public EditText mEditYAxisMax;

    public UnitsManager mUnitsManager;

    public ThemeManager.GraphPalette mGraphPalette;

    /**
     * X-axis label count and the visible-span threshold below which point values are drawn;
     * calcValuesCount recomputes both from text size and orientation.
     */
    public int mXLabelsCount = 3;
    public int mCountValuesToDraw = 10;

    /**
     * Smoothing filter, null while smoothing is off; once created it is reused when smoothing is
     * switched on again.
     */
    public DataFilter mDataFilter = null;
    /**
     * Index into sPeriods.
     */
    public int mPeriodIndex = 0;
    /**
     * Page 0 is the newest window; each higher page lies one period further back in time.
     */
    public int mCurrentPage = 0;
    /**
     * A value of -1 means no special start hour. onResume() resets it, then sets it from
     * preferences when the option is on and the parsed hour is not negative.
     */
    public int mStartDayHour = -1;
    /**
     * Read in onResume; when false a long press on the chart opens no annotation dialog.
     */
    public boolean mLongTapEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already in place during the base
        // class setup.
        mBackgroundImageId = R.id.imgGraphActivityBackground;
        super.onCreate(savedInstanceState);

        setupEdgeToEdge();

        setContentView(R.layout.graph_layout);

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves pressure mode on.
            mIsPressureMode = intent.getBooleanExtra("PressureMode", true);
        }
        final SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(this);

        mChartTextSize = settings.getInt("graphFontSize", 10);
        mUnitsManager = new UnitsManager(settings);

        mTrFontSize = findViewById(R.id.rowFontSize);
        mTrSmoothing = findViewById(R.id.rowSmoothing);
        mButtonControlsVisibility = findViewById(R.id.btControlsVisibility);

        mSeekbarFontSize = findViewById(R.id.seekbarFontSize);
        mSeekbarFontSize.setOnSeekBarChangeListener(this);
        mTextFontSize = findViewById(R.id.textFontSize);

        mLineChart = findViewById(R.id.chart);

        mTextMinMax = findViewById(R.id.textMinMax);

        mPeriodSpinner = findViewById(R.id.spinnerChartPeriod);
        mPeriodSpinner.setOnItemSelectedListener(this);

        for (int i = 0; i < butIds.length; ++i) {
            final View but = findViewById(butIds[i]);
            if (but != null)
                but.setOnClickListener(this);
        }
        setupSmoothingControls(settings);

        // Sets mXLabelsCount from the stored text size before setupChart passes it to the x axis.
        calcValuesCount();

        mGraphPalette = ThemeManager.graphPalette(settings);

        setupChart();
        // Runs after the chart view is found because applyYAxisParams configures its left axis;
        // mDataSet is still null here, so nothing is redrawn.
        setupYAxisControls(settings);
        setupAdView();
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(this);
        // Restores the last period position; the explicit updateChartPeriod call below reloads
        // with it once the start hour and text size are in place.
        mPeriodSpinner.setSelection(settings.getInt("graphPeriod", 0));
        mChartTextSize = settings.getInt("graphFontSize", 10);
        mLongTapEnabled = settings.getBoolean("graphLongTap", true);
        mShowYear = settings.getBoolean("showYear", false);

        mStartDayHour = -1;
        if (settings.getBoolean("isSpecialStartHour", false)) {
            // A missing or unparseable value falls back to -1 and so leaves the special hour off;
            // a stored 7 makes the 24-hour window start at 07:00.
            int startHour = XBAUtility.parseInt(settings.getString("specialStartHourValue", "-1"), -1);
            if (startHour >= 0)
                mStartDayHour = startHour;
        }

        mChartTextSizePixels = com.github.mikephil.charting.utils.Utils.convertDpToPixel(mChartTextSize);
        // Progress is the size minus 6, matching onProgressChanged; a change in progress also
        // reaches updateChartTextSize through that listener.
        mSeekbarFontSize.setProgress(mChartTextSize - 6);
        updateChartTextSize(mChartTextSize);

        mAreControlsVisible = !settings.getBoolean("controlsVisible", true);
        toggleControlsVisibility();

        updateChartPeriod(mPeriodSpinner.getSelectedItemPosition());

        // Limit lines are rebuilt on every resume, so they follow the settings.
        setupLimits(settings);
    }

    @Override
    public void onPause() {
        final SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = settings.edit();
        // The spinner position is stored, not the period length, so a stored value means whatever
        // sPeriods holds at that index.
        editor.putInt("graphPeriod", mPeriodSpinner.getSelectedItemPosition());
        editor.putInt("graphFontSize", mChartTextSize);
        editor.putBoolean("graphSmoothing", mCheckboxSmoothing.isChecked());
        editor.putString("graphSmoothingCoeff", mEditTextSmoothingCoeff.getText().toString());
        editor.putBoolean("controlsVisible", mAreControlsVisible);

        // Y-axis bounds are saved only in pressure mode, converted from display units back to
        // millibar; empty text keeps the earlier stored bound and unparseable text is logged and
        // skipped.
        if (mIsPressureMode) {
            editor.putBoolean("yaxisAuto", mCheckboxYAxisAutoScale.isChecked());
            try {
                String s = mEditYAxisMin.getText().toString();
                if (!s.isEmpty()) {
                    float v = Float.parseFloat(s);
                    editor.putFloat("yaxisMin", mUnitsManager.convertPressureToMBar(v));
                }
            } catch (NumberFormatException e) {
                XBAUtility.logException(this, e, null);
            }

            try {
                String s = mEditYAxisMax.getText().toString();
                if (!s.isEmpty()) {
                    float v = Float.parseFloat(s);
                    editor.putFloat("yaxisMax", mUnitsManager.convertPressureToMBar(v));
                }
            } catch (NumberFormatException e) {
                XBAUtility.logException(this, e, null);
            }
        }
        editor.apply();
        super.onPause();
    }

    /* Spinner`s region*/
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Any failure while reloading is logged and not passed on to the spinner.
            updateChartPeriod(position);
        } catch (Exception e) {
            XBAUtility.logException(this, e, null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing todo
    }
    /* end of Spinner`s region*/

    /*button`s region*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btPagePrev:
                // Previous means older data: the page number grows going back in time, and Next
                // moves back toward page 0.
                updatePage(1);
                break;
            case R.id.btControlsVisibility:
                toggleControlsVisibility();
                break;
            case R.id.btPageNext:
                updatePage(-1);
                break;
            case R.id.butGraphSettings: {
                Intent intent = new Intent(this, PreferencesActivity.class);
                intent.putExtra("DetailedGraphSettings", true);
                startActivity(intent);
            }
            break;
            case R.id.checkBoxSmoothing:
                // Passes true so the chart reloads right away with the new smoothing state.
                enableSmoothing(((CheckBox) v).isChecked(), true);
                break;
            case R.id.checkBoxYAxisScale:
                // The checkbox's new state is read inside applyYAxisParams through isAutoScale.
                applyYAxisParams();
                break;
        }
    }
    /* end of button`s region*/

    /* seekbar`s region*/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The seekbar range starts at 6 dp, so progress p gives a text size of p + 6.
        updateChartTextSize(progress + 6);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //nothing todo
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //nothing todo
    }
    /* end of seekbar`s region*/

    /*Chart`s region*/
    //********************************************************************************
    //   OnChartGestureListener methods
    //********************************************************************************
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        //do nothing
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        //do nothing
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        if (mLongTapEnabled) {
            // The entry's x value is its index into mXLabels, so the dialog title matches the
            // touched point.
            Entry e = mLineChart.getEntryByTouchPoint(me.getX(), me.getY());
            if (e != null) {
                final int curItem = (int) e.getX();
                final RecordInfo recInfo = (RecordInfo) e.getData();
                // The two label lines are joined with a space for the one-line dialog title.
                String title = ((String) mXLabels.get(curItem)).replace('\n', ' ');

                // The callback stores the edited text on the entry's RecordInfo and recolors the
                // circles, so marker and circle color follow the new prefix without a reload.
                Utils.annotatePoint(this, recInfo.recordId, e.getY(), title, recInfo.annotation, (recordId, txt) -> {
                    recInfo.annotation = txt;
                    setupCircleColors();
                    mLineChart.invalidate();
                });
            }
        }
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        //do nothing
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        //do nothing
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        //do nothing
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        // Zooming changes how many points are visible, so whether values are drawn is recomputed.
        updateDrawValuesFlag();
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        //do nothing
    }
    /* chart markerView`s region*/
    public static class RecordInfo {
        /**
         * Row id handed to the annotation dialog; annotation is left mutable because the
         * long-press callback rewrites it in place.
         */
        public final long recordId;
        public String annotation;

        public RecordInfo(long recordId, String annotation) {
            this.recordId = recordId;
            this.annotation = annotation;
        }
    }

    /**
     * Popup for a highlighted point: its value and label, the annotation, and a background chosen
     * by the same prefix rule as the circle colors.
     */
    public class DataMarkerView extends MarkerView {

        public final TextView mDataContent;
        public final TextView mDataAnnotation;
        public final String mFormatString;

        public DataMarkerView(Context context, int layoutResource) {
            super(context, layoutResource);
            // find your layout components
            mDataContent = findViewById(R.id.dataContent);
            mDataAnnotation = findViewById(R.id.dataAnnotation);
            // The format takes the float value first and the label string second, as
            // refreshContent passes them.
            mFormatString = context.getString(R.string.chart_marker_format);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            final int curItem = (int) e.getX();
            // The label still contains its line break, so date and time appear on separate lines
            // of the text view.
            mDataContent.setText(String.format(mFormatString, e.getY(), mXLabels.get(curItem))); // set the entry-value as the display text

            final String annotation = ((RecordInfo)e.getData()).annotation;
            mDataAnnotation.setText(annotation);

            if (annotation.startsWith("-")) {
                setBackgroundResource(R.drawable.marker2red);
            } else if(annotation.startsWith("+")) {
                setBackgroundResource(R.drawable.marker2green);
            } else {
                setBackgroundResource(R.drawable.marker2);
            }

            super.refreshContent(e, highlight);
        }

        /**
         * Offsets the marker by half its width to the left and by its height plus the text size in
         * pixels upward, centering it above the point; a 200 by 80 pixel marker with 30 pixel text
         * gets -100, -110.
         */
        @Override
        public MPPointF getOffset() {
            // will be rendered centered
            return new MPPointF(-(getWidth() / 2f), -(getHeight() + mChartTextSizePixels));
        }
    }
    /* end of chart markerView`s region*/

    /* ad`slistener region*/
    @Override
    public void onAdLoaded() {
        // A layout without the title view is skipped.
        TextView txtTitle = findViewById(R.id.textGraphTitle);
        if (txtTitle != null) {
            txtTitle.setText("");
        }
    }
    /* end of ad`s listener region*/

    /*Other methods*/
    public final void setupChart() {
        // The palette chooses between a plain color and the paper drawable.
        if (mGraphPalette.mIsSimpleBackground) {
            mLineChart.setBackgroundColor(mGraphPalette.mBgColor);
        } else {
            mLineChart.setBackground(ContextCompat.getDrawable(this, R.drawable.rep_paper_bg));
        }

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(2);
        xAxis.setGridLineWidth(1);
        // Granularity 1 keeps axis labels on whole entry indices, which is what the value
        // formatter maps to labels.
        xAxis.setGranularity(1);
        xAxis.setAvoidFirstLastClipping(false);
        // Passing false lets the chart place labels near this count instead of forcing exactly
        // this many.
        xAxis.setLabelCount(mXLabelsCount, false);

        xAxis.setTextSize(mChartTextSize - 1);

        // Maps an x value back to its label; fractional values are truncated and anything outside
        // the list gives an empty label.
        xAxis.setValueFormatter((value, axis) -> {
            int idx = (int) value;
            if (idx >= 0 && idx < mXLabels.size()) {
                return (String) mXLabels.get(idx);
            } else {
                return "";
            }
        });

        xAxis.setAxisLineColor(mGraphPalette.mAxisColor);
        xAxis.setGridColor(mGraphPalette.mGridColor);
        xAxis.setTextColor(mGraphPalette.mAxisColor);

        // Extra space below the plot for the second label line, which CustomXAxisRenderer draws
        // one text height lower.
        mLineChart.setExtraBottomOffset(xAxis.getTextSize() * 2 / 3);

        YAxis yAxisRight = mLineChart.getAxisRight();
        // Only the left axis is used; it carries the range settings and the limit lines.
        yAxisRight.setEnabled(false);

        YAxis yAxisLeft = mLineChart.getAxisLeft();
        yAxisLeft.setAxisLineWidth(2);
        yAxisLeft.setGridLineWidth(1);
        yAxisLeft.setTextSize(mChartTextSize);
        yAxisLeft.setAxisLineColor(mGraphPalette.mAxisColor);
        yAxisLeft.setGridColor(mGraphPalette.mGridColor);
        yAxisLeft.setTextColor(mGraphPalette.mAxisColor);

        Legend legend = mLineChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(true);
        legend.setTextColor(mGraphPalette.mAxisColor);

        mLineChart.getDescription().setEnabled(false);

        mLineChart.setNoDataText(getString(R.string.chart_no_data));

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new DataMarkerView(this, R.layout.marker_view);
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart

        mLineChart.setOnChartGestureListener(this);
    }

    public final void setupLimits(SharedPreferences settings) {
        // Old lines are removed first so repeated calls do not stack them, and so turning the
        // option off or being in altitude mode leaves none.
        mLineChart.getAxisLeft().removeAllLimitLines();
        if (mIsPressureMode && settings.getBoolean("graphNormalValues", false)) {
            YAxis yAxisLeft = mLineChart.getAxisLeft();

            final int lineColor = Color.parseColor("#055c35");
            float minNormal = 1006.584f;
            float maxNormal = 1019.916f;
            try {
                // The min result is held until the max parse finishes, so if either parse throws
                // both bounds keep their defaults.
                float parsedMin = XBAUtility.parseFloat(settings.getString("pressureMinNormal", "1006.584f"), 1006.584f);
                maxNormal = XBAUtility.parseFloat(settings.getString("pressureMaxNormal", "1019.916f"), 1019.916f);
                minNormal = parsedMin;
            } catch (NumberFormatException e) {
                XBAUtility.logException(this, e, null);
            }

            PressurePresentationProvider presentationProvider = new PressurePresentationProvider(this, PressurePresentationProvider.ProviderType.app);
            presentationProvider.reloadSettings();

            // Each bound goes to the presentation provider in millibar, then is converted to
            // display units for both the line position and its caption.
            presentationProvider.setValue(minNormal);
            minNormal = mUnitsManager.convertPressureRaw(minNormal);
            addLimit(yAxisLeft, minNormal, presentationProvider.formatValue(minNormal), lineColor);

            presentationProvider.setValue(maxNormal);
            maxNormal = mUnitsManager.convertPressureRaw(maxNormal);
            addLimit(yAxisLeft, maxNormal, presentationProvider.formatValue(maxNormal), lineColor);
        }
    }

    public final void addLimit(YAxis yAxis, float value, String caption, int color) {
        LimitLine normalValue = new LimitLine(value, caption);
        normalValue.setLineColor(color);
        normalValue.setLineWidth(2.0f);
        normalValue.setTextColor(Color.GREEN);
        normalValue.setTextSize(12f);
        yAxis.addLimitLine(normalValue);
    }

    public final void updateChartPeriod(int periodType) {
        // A new period always starts at the newest page.
        mPeriodIndex = periodType;
        mCurrentPage = 0;
        fillGraph();
    }

    public final void updatePage(int pageDelta) {
        // Only a step toward newer data from page 0 is refused: page 0 with delta -1 does nothing,
        // while page 2 with delta 1 tries page 3, and load steps back if that page is empty.
        if ((mCurrentPage != 0) || (pageDelta != -1)) {
            mCurrentPage += pageDelta;
            fillGraph();
        }
    }

    public final void fillGraph() {
        // Each call builds a fresh PressureData, which also replaces mXLabels.
        final PressureData pressureData = new PressureData().load(mShowYear);

        final List<Entry> entries = pressureData.getEntries();
        // Null means an empty window or a stepped-back page, and the chart keeps what it shows; on
        // page 2, pressing Previous tries page 3, finds no rows, resets the page to 2 and returns
        // here with nothing redrawn.
        if (entries == null) return;
        if (mDataSet != null) {
            // Reusing the data set keeps its styling; only values and circle colors change, and
            // both the chart data and the chart are told.
            mDataSet.setValues(entries);
            setupCircleColors();
            mLineChart.getData().notifyDataChanged();
            // let the chart know it's data changed
            mLineChart.notifyDataSetChanged();
        } else {
            String descFormat;
            if (mIsPressureMode) {
                // The data set label with the unit suffix is set only when the set is created, so
                // later loads do not change it.
                descFormat = getString(R.string.chart_pressure_description_format, getString(mUnitsManager.pressureSuffixId()));
            } else {
                descFormat = getString(R.string.chart_altitude_description_format, getString(mUnitsManager.altitudeSuffixId()));
            }

            mDataSet = new LineDataSet(entries, descFormat);

            mDataSet.setLineWidth(2);
            mDataSet.setValueTextSize(mChartTextSize);
            mDataSet.setColor(Color.rgb(110, 204, 225));
            mDataSet.setValueTextColor(mGraphPalette.mAxisColor);

            ILineDataSet[] dataSetList = new ILineDataSet[1];
            dataSetList[0] = mDataSet;

            final LineData data = new LineData(dataSetList);
            mLineChart.setData(data);
            setupCircleColors();
        }

        // Circle and fill options are read on every load, so changes made in the settings screen
        // show after the next reload.
        SharedPreferences settings = XBAUtility.getDefaultSharedPreferences(this);

        if (settings.getBoolean("circlesForPoints", true)) {
            mDataSet.setDrawCircles(true);
            mDataSet.setDrawCircleHole(false);
        } else {
            mDataSet.setDrawCircles(false);
        }
        if(!settings.getBoolean("fillGraph", true)) {
            mDataSet.setDrawFilled(false);
        } else {
            mDataSet.setDrawFilled(true);
            mDataSet.setFillDrawable(ContextCompat.getDrawable(this, R.drawable.fade_blue));
        }
        mLineChart.setScaleX(1.0f);
        mLineChart.setScaleY(1.0f);
        // Values are shown only when few points are visible; see updateDrawValuesFlag.
        updateDrawValuesFlag();

        ViewPortHandler vph = mLineChart.getViewPortHandler();
        XAxis xAxis = mLineChart.getXAxis();
        Transformer trans = mLineChart.getTransformer(YAxis.AxisDependency.LEFT);
        // A new renderer is installed on every load so the two-line labels are drawn.
        mLineChart.setXAxisRenderer(new CustomXAxisRenderer(vph, xAxis, trans));

        mLineChart.invalidate(); //refresh

        // Min and max are of the loaded values in display units, after thinning and smoothing.
        mTextMinMax.setText(getString(R.string.chart_minmax_format, pressureData.getMinValue(), pressureData.getMaxValue()));
    }

    public final void setupCircleColors() {
        // Builds one color per entry in entry order, as setCircleColors expects; minus and plus
        // prefixes give the bad and good colors.
        List<Entry> entries = mDataSet.getValues();
        List<Integer> cc = new ArrayList<>(entries.size());
        for (Entry entry : entries) {
            String annotation = ((RecordInfo)entry.getData()).annotation;
            if (annotation.startsWith("-")) {
                cc.add(badCircleColor);
            } else if (annotation.startsWith("+")) {
                cc.add(goodCircleColor);
            } else {
                cc.add(normalCircleColor);
            }
        }
        mDataSet.setCircleColors(cc);
    }

    public final void updateDrawValuesFlag() {
        //  draw values on circles when fewer than mCountValuesToDraw points are visible
        float visibleCount = mLineChart.getHighestVisibleX() - mLineChart.getLowestVisibleX();
        // The span is in entry indices: with a threshold of 10, a view from x 3 to x 9 spans 6 and
        // values are drawn, while 0 to 299 spans 299 and they are not.
        mDataSet.setDrawValues(visibleCount < mCountValuesToDraw);
    }

    public final void updateChartTextSize(int fontSize) {
        // The stored size, its caption and the derived counts change first; chart fonts change
        // only once a data set exists, since setupChart sets the initial ones.
        mChartTextSize = fontSize;
        Locale currentLocale = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
        mTextFontSize.setText(String.format(currentLocale, " %d dp", mChartTextSize));

        calcValuesCount();

        if (mDataSet != null) {
            mDataSet.setValueTextSize(mChartTextSize);

            XAxis xAxis = mLineChart.getXAxis();
            // X labels are one dp smaller, or two above 15 dp: 12 gives 11 and 18 gives 16.
            xAxis.setTextSize(mChartTextSize - (mChartTextSize > 15 ? 2 : 1));
            xAxis.setLabelCount(mXLabelsCount, false);
            xAxis.setTextColor(mGraphPalette.mAxisColor);
            YAxis yAxis = mLineChart.getAxisLeft();
            yAxis.setTextSize(mChartTextSize);
            yAxis.setTextColor(mGraphPalette.mAxisColor);

            updateDrawValuesFlag();

            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();

        }
    }

    public final void calcValuesCount() {
        // Larger text gives fewer x labels and a lower threshold for drawing values, and landscape
        // adds more of both; 12 dp gives 8 values and 4 labels in portrait and 13 and 6 in
        // landscape.
        if (mChartTextSize < 11) {
            mCountValuesToDraw = 10;
            mXLabelsCount = 5;
        } else if (mChartTextSize < 15) {
            mCountValuesToDraw = 8;
            mXLabelsCount = 4;
        } else if (mChartTextSize < 21) {
            mCountValuesToDraw = 6;
            mXLabelsCount = 3;
        } else {
            mCountValuesToDraw = 4;
            mXLabelsCount = 2;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCountValuesToDraw += 5;
            mXLabelsCount += 2;
        }
    }

    public final void setupSmoothingControls(SharedPreferences settings) {
        mEditTextSmoothingCoeff = findViewById(R.id.editSmoothCoeff);
        // Typed input is limited by FloatInputFilter with bounds 0 and 1.
        mEditTextSmoothingCoeff.setFilters(new InputFilter[]{new FloatInputFilter(0, 1)});

        // Enter or Done applies the coefficient and reloads the current period from page 0;
        // returning false lets the default editor action still run.
        mEditTextSmoothingCoeff.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    (actionId == EditorInfo.IME_ACTION_DONE)) {
                applySmoothing();
                updateChartPeriod(mPeriodSpinner.getSelectedItemPosition());
            }
            return false;
        });

        boolean enableSmoothing = settings.getBoolean("graphSmoothing", false);
        mEditTextSmoothingCoeff.setText(settings.getString("graphSmoothingCoeff", ""));

        mCheckboxSmoothing = findViewById(R.id.checkBoxSmoothing);
        mCheckboxSmoothing.setChecked(enableSmoothing);
        // Passes false so no reload is attempted before the chart is set up.
        enableSmoothing(enableSmoothing, false);
    }

    public final void enableSmoothing(boolean isEnabled, boolean updateChart) {
        // The coefficient field is editable only while smoothing is on.
        mEditTextSmoothingCoeff.setEnabled(isEnabled);
        if (!isEnabled) {
            // A null filter makes PressureData.load skip filtering.
            mDataFilter = null;
        } else {
            // An existing filter is reused, and the coefficient is reapplied from the text field
            // in either case.
            if (mDataFilter == null)
                mDataFilter = new WeightedFilter();
            applySmoothing();
        }
        if (updateChart)
            updateChartPeriod(mPeriodSpinner.getSelectedItemPosition());
    }

    public final void applySmoothing() {
        try {
            // 1.0 is passed as the fallback for unreadable text; any failure, including a null
            // filter, is logged and leaves the filter as it was.
            float coeff = XBAUtility.parseFloat(mEditTextSmoothingCoeff.getText().toString(), 1.0f);
            mDataFilter.setupFilterParam(coeff);
        } catch (Exception e) {
            XBAUtility.logException(this, e, null);
        }
    }

    public final void setupYAxisControls(SharedPreferences settings) {
        mTrYAxisParams = findViewById(R.id.rowYAxis);
        mCheckboxYAxisAutoScale = findViewById(R.id.checkBoxYAxisScale);
        mEditYAxisMin = findViewById(R.id.edYMin);
        mEditYAxisMax = findViewById(R.id.edYMax);

        // Altitude mode always autoscales: the checkbox is forced on and disabled, and the bound
        // fields get no listener.
        if (!mIsPressureMode) {
            mCheckboxYAxisAutoScale.setChecked(true);
            mCheckboxYAxisAutoScale.setEnabled(false);
        } else {
            // Enter or Done in either bound field applies both bounds at once.
            TextView.OnEditorActionListener onEditorActionListener = (v, actionId, event) -> {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    applyYAxisParams();
                }
                return false;
            };
            mEditYAxisMin.setOnEditorActionListener(onEditorActionListener);
            mEditYAxisMax.setOnEditorActionListener(onEditorActionListener);

            mCheckboxYAxisAutoScale.setChecked(settings.getBoolean("yaxisAuto", true));
            // Stored bounds are in millibar, 920 and 1080 by default, and are shown converted to
            // display units; onPause converts them back.
            float dv = 920.0f;
            float ms = settings.getFloat("yaxisMin", dv);
            mEditYAxisMin.setText(String.valueOf(mUnitsManager.convertPressureRaw(ms)));
            dv = 1080f;
            ms = settings.getFloat("yaxisMax", dv);
            mEditYAxisMax.setText(String.valueOf(mUnitsManager.convertPressureRaw(ms)));
        }
        // Runs in both modes so the fields' enabled state and the axis match the checkbox.
        applyYAxisParams();
    }

    public final boolean isAutoScale() {
        // Altitude mode counts as autoscale whatever the checkbox shows.
        return !mIsPressureMode || mCheckboxYAxisAutoScale.isChecked();
    }

    public final void applyYAxisParams() {
        float axisMin;
        float axisMax;
        AxisBase yAxisLeft = mLineChart.getAxisLeft();
        // Autoscale clears any fixed bounds and disables both fields.
        if (isAutoScale()) {
            mEditYAxisMin.setEnabled(false);
            yAxisLeft.resetAxisMinimum();
            mEditYAxisMax.setEnabled(false);
            yAxisLeft.resetAxisMaximum();
        } else {
            mEditYAxisMin.setEnabled(true);
            // Empty or unparseable text falls back to 920 or 1080 millibar converted for display.
            float def = mUnitsManager.convertPressure(920);
            try {
                String sMin = mEditYAxisMin.getText().toString();
                axisMin = (!sMin.isEmpty()) ? Float.parseFloat(sMin) : def;
            } catch (NumberFormatException e) {
                XBAUtility.logException(this, e, null);
                axisMin = def;
            }
            yAxisLeft.setAxisMinimum(axisMin);

            mEditYAxisMax.setEnabled(true);
            def = mUnitsManager.convertPressure(1080);
            try {
                String sMax = mEditYAxisMax.getText().toString();
                axisMax = (!sMax.isEmpty()) ? Float.parseFloat(sMax) : def;
            } catch (NumberFormatException e) {
                XBAUtility.logException(this, e, null);
                axisMax = def;
            }
            yAxisLeft.setAxisMaximum(axisMax);
        }
        // Before the first load there is nothing to redraw; the axis keeps the bounds for when
        // data arrives.
        if (mDataSet != null) {
            mLineChart.notifyDataSetChanged();
            mLineChart.invalidate();
        }
    }

    /**
     * Draws each x label as up to two lines split at the line break, the second one text height
     * below the first; any further lines are not drawn.
     */
    public static class CustomXAxisRenderer extends XAxisRenderer {

        public CustomXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
            super(viewPortHandler, xAxis, trans);
        }

        @Override
        public void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angle) {
            String[] texts = formattedLabel.split("\n");

            com.github.mikephil.charting.utils.Utils.drawXAxisValue(c, texts[0], x, y, mAxisLabelPaint, anchor, angle);
            if (texts.length > 1) {
                com.github.mikephil.charting.utils.Utils.drawXAxisValue(c, texts[1], x, y + mAxisLabelPaint.getTextSize(), mAxisLabelPaint, anchor, angle);
            }
        }
    }

    /**
     * Result of one window query: entries carrying RecordInfo data, their min and max, and, as a
     * side effect, a fresh mXLabels list in the activity.
     */
    public class PressureData {
        public List entries;

        /**
         * Start at opposite extremes so the first value sets both; they stay there when nothing is
         * loaded.
         */
        public float maxValue;
        public float minValue;

        public List getEntries() {
            return entries;
        }

        public float getMaxValue() {
            return maxValue;
        }

        public float getMinValue() {
            return minValue;
        }

        public PressureData load(boolean isShowYear) {
            // With the 1-hour period, page 0 covers the last hour and page 1 the hour before; with
            // start hour 6 and the 24-hour period, page 0 runs from today 06:00 to tomorrow 06:00
            // and page 1 from yesterday 06:00 to today 06:00.
            long fromTS = System.currentTimeMillis();

            // For the 24-hour period with a start hour set, page 0 starts today at that hour and
            // runs for 24 hours; page N starts N periods before it. Without a start hour, page N
            // ends (period times N) before now.
            if ((mStartDayHour != -1) && (mPeriodIndex == 4)) {
                // fix start time by specific hour-minute
                Date date = new Date(fromTS);
                // The Date constructor takes the same year-minus-1900 and zero-based month the
                // getters return and works in the local time zone; minutes and seconds become
                // zero.
                fromTS = new Date(date.getYear(), date.getMonth(), date.getDate(), mStartDayHour,0, 0).getTime();
                fromTS -= sPeriods[mPeriodIndex]*mCurrentPage;
            } else {
                fromTS -= sPeriods[mPeriodIndex]*(mCurrentPage + 1);
            }
            // Both ends are inclusive in the query, so a row exactly on a boundary appears on both
            // neighboring pages.
            final long endFrom = fromTS + sPeriods[mPeriodIndex];
            final Cursor c = getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE, PressureDBHelper.PRESSURE_PROJECTION,
                    "timestamp >= ? AND timestamp <= ?", new String[]{Long.toString(fromTS), Long.toString(endFrom)}, null);

            // Reset before reading so an empty or failed query leaves entries null, which
            // fillGraph treats as nothing to show.
            entries = null;
            maxValue = -Float.MAX_VALUE;
            minValue = Float.MAX_VALUE;
            // Each load smooths its own rows from the first one.
            if (mDataFilter != null) {
                mDataFilter.reset();
            }

            if (c != null) {
                int count = c.getCount();
                // On an empty page past 0 the page number is undone and the method returns at
                // once, so the chart keeps the previous page.
                if (count == 0) {
                    c.close();
                    if (mCurrentPage > 0) {
                        --mCurrentPage;
                        return this;
                    }
                } else {
                    // Thinning keeps every oneOf-th row: 900 rows give oneOf 3 and keep rows 0, 3,
                    // 6 and so on, 300 in all; 599 rows give 1 and keep all; 1000 rows keep 334.
                    int oneOf = count / 300;
                    entries = new ArrayList<Entry>(count);
                    mXLabels = new ArrayList(count);

                    // curItem counts every row read, kept or skipped, and drives thinning;
                    // entryIndex counts only kept rows.
                    float curItem = 0;
                    // x position of the next entry actually added to the chart
                    float entryIndex = 0;
                    if (c.moveToFirst()) {
                        // The first label line is an abbreviated date, with or without the year as
                        // the setting asks.
                        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
                        if (!isShowYear) {
                            flags |= DateUtils.FORMAT_NO_YEAR;
                        } else {
                            flags |= DateUtils.FORMAT_SHOW_YEAR;
                        }
                        int idColumnIndex = c.getColumnIndexOrThrow("_id");
                        int tsColumnIndex = c.getColumnIndexOrThrow("timestamp");
                        int prsColumnIndex = c.getColumnIndexOrThrow("pressure");
                        int annotationIndex = c.getColumnIndexOrThrow("annotation");
                        do {
                            if (oneOf <= 1 || ((curItem % oneOf) == 0)) {
                                ++curItem;
                                float pressure = c.getFloat(prsColumnIndex);
                                // The filter is applied only to kept rows and keeps its state from
                                // one row to the next within this load.
                                if (mDataFilter != null) {
                                    pressure = mDataFilter.processValue(pressure);
                                }
                                final long ts = c.getLong(tsColumnIndex);
                                float val;

                                if (mIsPressureMode) {
                                    // Pressure is converted to display units and divided by the
                                    // units manager's pressureFixCoeff; altitude mode derives its
                                    // value from the same, possibly smoothed, pressure.
                                    val = mUnitsManager.convertPressure(pressure) / mUnitsManager.pressureFixCoeff;
                                } else {
                                    val = mUnitsManager.altitude(pressure);
                                }
                                if (val > maxValue) maxValue = val;
                                if (val < minValue) minValue = val;

                                // Label and entry are added in the same step so index i of each
                                // stays paired.
                                mXLabels.add(String.format("%s\n%s", DateUtils.formatDateTime(GraphActivity.this, ts, flags), DateUtils.formatDateTime(GraphActivity.this, ts, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY)));
                                // The row id and annotation travel with the entry for the marker,
                                // the circle colors and the long-press dialog.
                                entries.add(new Entry(entryIndex, val, new RecordInfo(c.getLong(idColumnIndex), c.getString(annotationIndex))));
                                ++entryIndex;
                            } else {
                                ++curItem;
                            }
                        } while (c.moveToNext());
                    }
                    c.close();
                }
            }
            return this;
        }
    }

    public final void toggleControlsVisibility() {
        // Each call flips the state and applies it to the button caption and the rows.
        mAreControlsVisible = !mAreControlsVisible;
        int visibility = View.GONE;
        String btTitle = "\u25bc";
        if (mAreControlsVisible) {
            btTitle = "\u25b2";
            visibility = View.VISIBLE;
        }
        mButtonControlsVisibility.setText(btTitle);
        mTrFontSize.setVisibility(visibility);
        mTrSmoothing.setVisibility(visibility);
        // The y-axis row stays hidden in altitude mode.
        mTrYAxisParams.setVisibility(mIsPressureMode ? visibility : View.GONE);
    }

    /* end of chart region*/
}
