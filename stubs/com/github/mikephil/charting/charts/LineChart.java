// Stand-in for MPAndroidChart's LineChart, written for this app: keeps what the app sets and draws each data set as a plain line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mLeftTransformer = new Transformer();
    private XAxisRenderer mXAxisRenderer;
    private MarkerView mMarker;
    private OnChartGestureListener mGestureListener;
    /**
     * This default differs from MPAndroidChart, whose chart shows "No chart data available." when
     * no text is set.
     */
    private String mNoDataText = "No data";
    private float mExtraBottomOffset;
    private LineData mData;

    // Data bounds, recomputed by setData() and notifyDataSetChanged(). mHasBounds is false when
    // there are no entries.
    private boolean mHasBounds;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(Utils.convertDpToPixel(12f));
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * The axis argument is ignored and the left transformer is always returned, whereas
     * MPAndroidChart gives the right axis its own transformer.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mLeftTransformer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    /**
     * The marker is only stored and never drawn, unlike MPAndroidChart, which draws it at a
     * highlighted entry.
     */
    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    /**
     * With no touch handling here the listener is never called, while MPAndroidChart calls it on
     * chart gestures.
     */
    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    /**
     * The offset is stored but onDraw ignores it, as it does the axes, legend, limit lines and x
     * renderer, all of which MPAndroidChart draws.
     */
    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Recomputes the x and y bounds of all entries of all data sets. */
    public void notifyDataSetChanged() {
        mHasBounds = false;
        if (mData == null) {
            return;
        }
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values == null) {
                continue;
            }
            for (Entry e : values) {
                if (!mHasBounds) {
                    mXMin = mXMax = e.getX();
                    mYMin = mYMax = e.getY();
                    mHasBounds = true;
                } else {
                    mXMin = Math.min(mXMin, e.getX());
                    mXMax = Math.max(mXMax, e.getX());
                    mYMin = Math.min(mYMin, e.getY());
                    mYMax = Math.max(mYMax, e.getY());
                }
            }
        }
    }

    /** The stand-in has no zoom, so the whole x range of the data is visible. */
    public float getLowestVisibleX() {
        return mHasBounds ? mXMin : 0f;
    }

    public float getHighestVisibleX() {
        return mHasBounds ? mXMax : 0f;
    }

    /** The entry of the first data set whose drawn x position is nearest to x, or null. */
    public Entry getEntryByTouchPoint(float x, float y) {
        if (mData == null || mData.getDataSets().isEmpty() || !mHasBounds) {
            return null;
        }
        List<Entry> values = mData.getDataSets().get(0).getValues();
        if (values == null) {
            return null;
        }
        Entry nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (Entry e : values) {
            float distance = Math.abs(toPixelX(e.getX()) - x);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = e;
            }
        }
        return nearest;
    }

    private float toPixelX(float value) {
        if (mXMax == mXMin) {
            return getWidth() / 2f;
        }
        return (value - mXMin) / (mXMax - mXMin) * getWidth();
    }

    private float toPixelY(float value, float min, float max) {
        if (max == min) {
            return getHeight() / 2f;
        }
        return getHeight() - (value - min) / (max - min) * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || !mHasBounds) {
            float textY = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
            canvas.drawText(mNoDataText, getWidth() / 2f, textY, mTextPaint);
            return;
        }
        // The left axis range is used where the app set one, otherwise the data's y range.
        float yMin = Float.isNaN(mAxisLeft.getAxisMinimum()) ? mYMin : mAxisLeft.getAxisMinimum();
        float yMax = Float.isNaN(mAxisLeft.getAxisMaximum()) ? mYMax : mAxisLeft.getAxisMaximum();
        // The x axis minimum and maximum are ignored and the x scale always spans the data,
        // whereas MPAndroidChart honours a set x range.
        for (ILineDataSet set : mData.getDataSets()) {
            List<Entry> values = set.getValues();
            if (values == null || values.isEmpty()) {
                continue;
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            if (values.size() == 1) {
                Entry e = values.get(0);
                canvas.drawPoint(toPixelX(e.getX()), toPixelY(e.getY(), yMin, yMax), mLinePaint);
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < values.size(); ++i) {
                Entry e = values.get(i);
                float px = toPixelX(e.getX());
                float py = toPixelY(e.getY(), yMin, yMax);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.drawPath(path, mLinePaint);
        }
    }
}
