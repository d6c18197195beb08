// Stand-in for MPAndroidChart's Utils, written for this app: dp conversion and drawing of one x axis label.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Uses system density; the library needs Utils.init and otherwise returns dp.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Draws text at (x, y). The anchor is the fraction of the text's width and height placed at
     * that point, so (0.5, 0) centers the text horizontally with its top at y. The text is rotated
     * by angle degrees around (x, y).
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint, MPPointF anchor,
                                      float angle) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float drawX = x - paint.measureText(text) * anchor.x;
        float drawY = y - fm.ascent - (fm.descent - fm.ascent) * anchor.y;
        c.save();
        if (angle != 0f) {
            c.rotate(angle, x, y);
        }
        c.drawText(text, drawX, drawY, paint);
        c.restore();
    }
}
