/*
 * A View that hands its drawing to a Plotter: each draw passes the current pixel size and a font
 * size of 12, then draws the chart. plotter must be set before the first draw.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class PressurePlotView extends View {
    public Plotter plotter;

    public PressurePlotView(Context context) {
        super(context);
    }

    public PressurePlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        plotter.setPlotSize(getWidth(), getHeight(), 12);
        plotter.drawPlot(canvas);
    }
}
