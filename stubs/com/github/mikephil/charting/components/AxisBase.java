// Stand-in for MPAndroidChart's AxisBase, written for this app: keeps the axis settings the app makes.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class AxisBase {
    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private int mTextColor;
    private float mAxisLineWidth;
    private int mAxisLineColor;
    private float mGridLineWidth;
    private int mGridColor;
    private float mGranularity;
    private int mLabelCount;
    private boolean mForceLabels;
    private IAxisValueFormatter mValueFormatter;
    /**
     * Unset bounds are NaN in this stub, whereas MPAndroidChart keeps a computed minimum and
     * maximum (0 before any data) with a separate custom flag, so its getters never give NaN.
     */
    private float mAxisMinimum = Float.NaN;
    private float mAxisMaximum = Float.NaN;
    private final List<LimitLine> mLimitLines = new ArrayList<>();

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    /**
     * The count is stored as given; MPAndroidChart clamps it to between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The minimum set by setAxisMinimum(), or NaN when none is set. */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public void resetAxisMinimum() {
        mAxisMinimum = Float.NaN;
    }

    /** The maximum set by setAxisMaximum(), or NaN when none is set. */
    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }

    public void resetAxisMaximum() {
        mAxisMaximum = Float.NaN;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }
}
