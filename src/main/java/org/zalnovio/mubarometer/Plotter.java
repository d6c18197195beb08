/*
 * Draws a line chart of float values onto an Android Canvas, with axes, min and max value labels,
 * optional x-axis labels under chosen points, an optional filled area under the line, and a
 * two-line warning when there are fewer than two values. The setters store paints and data.
 * setPlotSize turns the view size into a plot rectangle in pixels. recalcValues then maps each
 * value to a y pixel between the minimum and maximum, and drawPlot reads those positions.
 * recalcValues needs both a size and values, so whichever of setPlotSize or setPlotValues comes
 * second triggers it. setLabelsParams must run before drawing, since drawLabels uses its
 * formatter.
 */
package org.zalnovio.mubarometer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.text.DecimalFormat;

public class Plotter {
    /**
     * Pairs a bitmap with the canvas that draws into it, as built by createBitmapCanvas.
     */
    public static class BitmapCanvas {
        public Bitmap bitmap;
        public Canvas canvas;
    }
    /**
     * drawWarningText reads entry 0 as its first line and entry 1 or 2 as its second, so it needs
     * three entries to cover both the empty and the single-value case.
     */
    public String[] mNoDataWarnings = null;
    /**
     * mScaledValues holds one y pixel per value, same length as mValues, rebuilt by recalcValues.
     */
    public float[] mValues = null, mScaledValues = null;
    public float mMinValue, mMaxValue;
    public String[] mLabels;
    public float mWidth, mHeight;
    /**
     * Plot rectangle in pixels, set by setPlotSize; the space below mPlotEndY holds two lines of x
     * labels.
     */
    public float mPlotStartX, mPlotEndX, mPlotStartY, mPlotEndY;
    public float mDeltaX;
    /**
     * Y pixel of the maximum value, where the max label and its short tick are drawn.
     */
    public float mMaxValueY;
    public int mYLabelsColor;
    public DecimalFormat mValueFormatter;
    public Paint mFillPaint = null;
    /**
     * Pixels per dp from the system display metrics; every size given in dp to the setters is
     * multiplied by it.
     */
    public final float mDensity;
    public final Paint mAxisPaint, mPlotPaint, mYLabelsPaint, mXLabelsPaint;

    public Plotter() {
        mDensity = Resources.getSystem().getDisplayMetrics().density;
        mAxisPaint = new Paint();
        mPlotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mYLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mYLabelsPaint.setStyle(Paint.Style.FILL);
        mXLabelsPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        mXLabelsPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Width and height are in dp and are scaled by density and truncated, so 100 by 50 at density
     * 2 gives a 200 by 100 pixel bitmap.
     */
    public static BitmapCanvas createBitmapCanvas(int width, int height) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        BitmapCanvas bc = new BitmapCanvas();
        bc.bitmap = Bitmap.createBitmap((int) (width * density), (int) (height * density), Bitmap.Config.ARGB_8888);
        bc.canvas = new Canvas(bc.bitmap);
        // DST_IN with a fully transparent color multiplies every pixel's alpha by zero, leaving
        // the whole bitmap transparent.
        bc.canvas.drawColor(0, PorterDuff.Mode.DST_IN);
        return bc;
    }

    /**
     * Everything here, text sizes included, is recomputed only when width or height changes, so a
     * new fontSize with the same size has no effect.
     */
    public void setPlotSize(float width, float height, float fontSize) {
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            // X labels are drawn two units smaller than the y labels.
            mXLabelsPaint.setTextSize((fontSize - 2) * mDensity);
            mYLabelsPaint.setTextSize(fontSize * mDensity);
            mPlotStartX = mDensity;
            mPlotEndX = mWidth - 2 * mDensity;
            // Keeps the plot end from falling left of its start on very narrow views, giving a
            // zero-width plot instead.
            if (mPlotEndX < mDensity) {
                mPlotEndX = mDensity;
            }
            mPlotStartY = mDensity;
            Rect bounds = new Rect();
            mXLabelsPaint.getTextBounds("00:00", 0, 5, bounds);
            // Leaves room for two lines of x labels; at density 2, height 200 and a text height of
            // 14 this gives 200 - 2 - 28 - 2 = 168.
            mPlotEndY = mHeight - mDensity - 2 * bounds.height() - mDensity;
            if (mPlotEndY < mPlotStartY) {
                mPlotEndY = mPlotStartY;
            }
            // Values set before the first size change are scaled here, once a height is known; an
            // empty array stays unscaled, as in setPlotValues.
            if (mValues != null && mValues.length > 0) {
                recalcValues();
            }
        }
    }

    public void setAxisParams(float width, int color) {
        mAxisPaint.setStrokeWidth(width * mDensity);
        mAxisPaint.setColor(color);
    }

    public void setPlotParams(float width, int color) {
        mPlotPaint.setStrokeWidth(width * mDensity);
        mPlotPaint.setColor(color);
    }

    public void setPlotValues(float[] values, String[] labels) {
        mValues = values;
        mLabels = labels;
        // values must not be null here; a zero mHeight means no size has been set yet, so scaling
        // waits for setPlotSize.
        if (mHeight != 0 && mValues.length > 0) {
            recalcValues();
        }
    }

    public void setNoDataWarnings(String[] warnings) {
        mNoDataWarnings = warnings;
    }

    public void setLabelsParams(int xcolor, int ycolor, DecimalFormat numberFormatter) {
        // The y color is also kept on its own because drawWarningText applies it again before
        // drawing.
        mYLabelsColor = ycolor;
        mValueFormatter = numberFormatter;
        mXLabelsPaint.setColor(xcolor);
        mYLabelsPaint.setColor(mYLabelsColor);
    }

    /**
     * A null fill paint makes drawPlot skip fillPlot.
     */
    public void disableGraphFill() {
        mFillPaint = null;
    }

    public void setFillColor(int color) {
        mFillPaint = new Paint();
        mFillPaint.setColor(color);
        mFillPaint.setStyle(Paint.Style.FILL);
    }

    // region Graph Drawing
    public final void recalcValues() {
        // Horizontal spacing between points; a plot from 2 to 398 pixels with 100 values gives 396
        // / 99 = 4 pixels, and a single value gives 0.
        mDeltaX = (mValues.length > 1) ? (mPlotEndX - mPlotStartX) / (mValues.length - 1) : 0;
        // Needs at least one value; the callers pass no empty array.
        mMinValue = mMaxValue = mValues[0];
        for (float v: mValues) {
            if (v < mMinValue) {
                mMinValue = v;
            }
            if (v > mMaxValue) {
                mMaxValue = v;
            }
        }
        // Value units per pixel. When all values are equal this would be 0, and the division below
        // would give NaN y positions, so it falls back to 1 and the line lies on mPlotEndY.
        float deltaY = (mMaxValue - mMinValue) / (mPlotEndY - mPlotStartY);
        if (deltaY == 0) {
            deltaY = 1;
        }
        mScaledValues = new float[mValues.length];
        for (int i = 0; i < mValues.length; i++) {
            // Y grows downward, so the minimum lands on mPlotEndY and the maximum on mPlotStartY;
            // with min 1000, max 1020 and y from 2 to 162, deltaY is 0.125 and 1010 maps to 162 -
            // 10 / 0.125 = 82.
            mScaledValues[i] = mPlotEndY - (mValues[i] - mMinValue) / deltaY;
        }
        //calculate labels coordinates
        mMaxValueY = mPlotEndY - (mMaxValue - mMinValue) / deltaY;
    }

    public void drawPlot(Canvas canvas) {
        if (mValues == null || mValues.length < 2) {
            drawWarningText(canvas);
            return;
        }

        // The fill is painted first so the axes, line and ticks are drawn over it.
        if (mFillPaint != null) {
            fillPlot(canvas);
        }
        drawAxis(canvas);
        // Short horizontal tick from the left edge to 6 dp, at the height of the maximum value.
        canvas.drawLine(mPlotStartX, mMaxValueY, 6 * mDensity, mMaxValueY, mAxisPaint);
        float upperPortionEndY = mPlotEndY - 3 * mDensity;
        // Starts at the second point; each step draws the segment from the previous point plus a 3
        // dp tick rising from the x axis.
        float x = mPlotStartX + mDeltaX;
        for (int i = 1; i < mScaledValues.length; i++) {
            canvas.drawLine(x - mDeltaX, mScaledValues[i - 1], x, mScaledValues[i], mPlotPaint);
            canvas.drawLine(x, mPlotEndY, x, upperPortionEndY, mAxisPaint);
            x += mDeltaX;
        }
        drawLabels(canvas);
    }

    public final void drawAxis(Canvas canvas) {
        canvas.drawLine(mPlotStartX, mPlotEndY, mPlotEndX, mPlotEndY, mAxisPaint);
        canvas.drawLine(mPlotStartX, mPlotStartY, mPlotStartX, mPlotEndY, mAxisPaint);
    }

    public final void drawLabels(Canvas canvas) {
        Rect bounds = new Rect();
        // The height of a digit puts the max label's baseline just below its tick; the min label
        // sits just above the x axis.
        mYLabelsPaint.getTextBounds("0", 0, 1, bounds);
        float axisTextOffset = 7 * mDensity;
        String sMinVal = mValueFormatter.format(mMinValue);
        canvas.drawText(mValueFormatter.format(mMaxValue), axisTextOffset, mMaxValueY + bounds.height(), mYLabelsPaint);
        canvas.drawText(sMinVal, axisTextOffset, mPlotEndY - mAxisPaint.getStrokeWidth() - 2 * mDensity, mYLabelsPaint);
        if (mLabels != null) {
            float upperPortionEndY = mPlotEndY - 6 * mDensity;
            int lastIndex = mScaledValues.length - 1;
            Rect textBounds = new Rect();
            mXLabelsPaint.getTextBounds("00000", 0, 5, textBounds);
            float textHeight = textBounds.height();
            float offsetXlabel = axisTextOffset + textBounds.width();
            // Skips the points hidden under the y labels; an offset of 64 pixels with mDeltaX 4
            // gives 17. A zero mDeltaX makes the int cast give Integer.MAX_VALUE, and adding 1
            // wraps it negative, which the next check turns into 1.
            int skipItemCount = (int) (offsetXlabel / mDeltaX) + 1;
            if (skipItemCount < 0) {
                skipItemCount = 1;
            }
            float x = mPlotStartX + skipItemCount * mDeltaX;
            float y1l = mPlotEndY + 2 * mDensity, y2l = mPlotEndY + mDensity + textHeight;
            // The last point gets no label; mLabels must hold at least lastIndex entries, and an
            // empty entry means no label at that point.
            for (int i = skipItemCount; i < lastIndex; i++) {
                if (!mLabels[i].isEmpty()) {
                    canvas.drawLine(x, y1l, x, upperPortionEndY, mAxisPaint);
                    // A label is split at its first newline into at most two lines, each centred
                    // on the point, the second one text height lower.
                    String[] labels = mLabels[i].split("\n", 2);
                    mXLabelsPaint.getTextBounds(labels[0], 0, labels[0].length(), textBounds);
                    canvas.drawText(labels[0], x - textBounds.width() / 2.f, y2l, mXLabelsPaint);
                    if (labels.length > 1) {
                        mXLabelsPaint.getTextBounds(labels[1], 0, labels[1].length(), textBounds);
                        canvas.drawText(labels[1], x - textBounds.width() / 2.f, y2l + textHeight, mXLabelsPaint);
                    }
                }
                x += mDeltaX;
            }
        }
    }

    public final void drawWarningText(Canvas canvas) {
        if (mNoDataWarnings == null) {
            return;
        }
        mYLabelsPaint.setColor(mYLabelsColor);
        float width = canvas.getWidth() / 2.f;
        float height = canvas.getHeight() / 2.f;
        Rect bounds = new Rect();
        mYLabelsPaint.getTextBounds(mNoDataWarnings[0], 0, mNoDataWarnings[0].length(), bounds);
        canvas.drawText(mNoDataWarnings[0], width - bounds.width() / 2.f, height - bounds.height(), mYLabelsPaint);
        // Index 1 is used when there are no values at all and index 2 when there is exactly one;
        // the first line is drawn above the canvas centre and this one below it.
        int messageIndex = (mValues == null || mValues.length == 0) ? 1 : 2;
        mYLabelsPaint.getTextBounds(mNoDataWarnings[messageIndex], 0, mNoDataWarnings[messageIndex].length(), bounds);
        canvas.drawText(mNoDataWarnings[messageIndex], width - bounds.width() / 2.f, height + bounds.height(), mYLabelsPaint);
    }

    public final void fillPlot(Canvas canvas) {
        Path path = new Path();
        path.reset();
        float x = mPlotStartX;
        // Builds a closed shape from the axis under the first point, through every point, and back
        // down to the axis under the last point.
        path.moveTo(mPlotStartX, mPlotEndY);
        for (float scaledValue : mScaledValues) {
            path.lineTo(x, scaledValue);
            x += mDeltaX;
        }
        // The loop leaves x one step past the last point, so mDeltaX is taken off again.
        path.lineTo(x - mDeltaX, mPlotEndY);
        path.close();
        canvas.drawPath(path, mFillPaint);
    }
    //endregion
}
