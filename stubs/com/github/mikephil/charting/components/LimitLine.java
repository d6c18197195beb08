// Stand-in for MPAndroidChart's LimitLine, written for this app: keeps the value, caption and style the app sets.
package com.github.mikephil.charting.components;

public class LimitLine {
    private final float mLimit;
    private final String mLabel;
    private int mLineColor;
    private float mLineWidth;
    private int mTextColor;
    private float mTextSize;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
