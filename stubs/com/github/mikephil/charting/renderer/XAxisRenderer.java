// Stand-in for MPAndroidChart's XAxisRenderer, written for this app: draws one x axis label with the axis text size.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRenderer {
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        // Read once here; the library rereads it every draw.
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(xAxis.getTextSize()));
    }

    public void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angle) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angle);
    }
}
