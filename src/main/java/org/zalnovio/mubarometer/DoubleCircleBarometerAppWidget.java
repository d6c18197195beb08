/*
 * Draws a round barometer dial into a bitmap and binds it to the widget's image view. prepareViews
 * runs the base implementation and then drawScale. drawScale sizes a square from the widget's
 * minimum width and height options and draws the scale arc with eleven ticks. It then adds
 * optional weather icons, a marker needle when enabled, the pressure needle and a central hub.
 * Needle angles and icon positions come from a PressurePresentationProvider loaded with widget
 * settings. Pressures read from preferences pass through the UnitsManager before they are plotted.
 */
package org.zalnovio.mubarometer;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.RemoteViews;

import org.zalnovio.xbalib.XBAUtility;

public class DoubleCircleBarometerAppWidget extends BaseBarometerAppWidget {
    @Override
    public int[] viewIds() { return new int[] { R.id.w3TextPressure, R.id.w3TextPressureUnits, R.id.w3TextArrow, R.id.doubleCircleWidget, R.id.w3SyncButton }; }
    @Override
    public int widgetBackgroundId() { return R.id.doubleCircleWidget; }
    @Override
    public int widgetLayoutId() { return R.layout.double_circle_app_widget; }

    @Override
    public int syncButtonId() { return R.id.w3SyncButton; }

    @Override
    public void prepareViews(final Context context, final int widgetId, final UnitsManager unitsManager, final String pressureStr, final float cPressure, final String arrowSymbol, final RemoteViews views, int[] viewIds) {
        // The base class runs first; the scale bitmap is then added to the same RemoteViews.
        super.prepareViews(context, widgetId, unitsManager, pressureStr, cPressure, arrowSymbol, views, viewIds);
        // A drawing failure is logged and not rethrown, so prepareViews still returns normally.
        try {
            drawScale(context, widgetId, unitsManager, cPressure, views);
        } catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }
    }

    private void drawScale(Context context, int widgetId, UnitsManager unitsManager, float cPressure, RemoteViews views) {
        PressurePresentationProvider pressureProvider = new PressurePresentationProvider(context, PressurePresentationProvider.ProviderType.widget);
        pressureProvider.reloadSettings();
        pressureProvider.setValue(cPressure);

        int scaleColor = Color.LTGRAY;

        SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);
        boolean isDarkSimpleTheme = ThemeManager.isDarkSimpleTheme(prefs);
        // Only the dark simple theme keeps the light gray scale; every other theme draws it in
        // black.
        if (!isDarkSimpleTheme)
            scaleColor = Color.BLACK;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
        int cellWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int cellHeight = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // dimen is the smaller of width and height, each raised to at least 40 dp. For example,
        // width 110 and height 30 give min(110, max(30, 40)) = 40. Missing options read as 0 and
        // so become 40.
        int dimen = Math.max(cellWidth, 40);
        dimen = Math.min(dimen, Math.max(cellHeight, 40));
        // The system display density converts dp values to pixels for all the geometry below.
        float scale = Resources.getSystem().getDisplayMetrics().density;

        // Worked example with dimen 100 and density 2: outRadius 196, center 100, outerCircle 4,
        // hub radius 8, tick outer end 195.2, tick inner end 170.7, icon base 166.7.
        float outRadius = (dimen - 2) * scale;
        //Center of the widget
        float center = dimen * scale / 2f;
        float outerCircle = scale + 2;
        float innerCircleRadius = 4 * scale;
        //Outer end of the scale ticks
        float shortPointerLength = ((outRadius * 0.45f) + center + innerCircleRadius) - 1;
        //Inner end of the scale ticks and tip of the arrows
        float longPointerLength = shortPointerLength - (outRadius / 8f);
        // Base distance for the weather icon orbit, 2 dp inside the inner end of the ticks.
        float multiMarker = longPointerLength - (2 * scale);

        float cMarkedPressure = 0;
        unitsManager.setPreferences(prefs);
        // From here on cPressure is in display units, which is what the needle and the marker
        // fallback use.
        cPressure = unitsManager.convertPressure(cPressure);
        boolean isMarkerSet = prefs.getBoolean("showMarker", false);
        int markerColor = prefs.getInt("needleMarkerColor", Color.RED);
        int needleColor = prefs.getInt("needleColor", Color.BLUE);

        if (isMarkerSet) {
            // A stored value of 0 is treated later as "no mark", and the marker then sits on the
            // current pressure.
            cMarkedPressure = prefs.getFloat("markedValue", 0);
        }

        RectF arc = new RectF();
        // Bounding box of the scale arc.
        arc.set(outerCircle, outerCircle, outRadius, outRadius);
        Plotter.BitmapCanvas bmpToBind = Plotter.createBitmapCanvas(dimen, dimen);
        Canvas canvas = bmpToBind.canvas;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(scaleColor);
        paint.setStrokeWidth(3 * scale);
        paint.setStyle(Paint.Style.STROKE);
        //Scale arc, open at the bottom
        canvas.drawArc(arc, 106.2f, 327f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1 * scale);
        // The first tick starts at 16.2°, which puts it at the arc's start of 106.2°. Ten steps of
        // 32.727272° cover 327.27°, so the eleventh tick lands at the arc's end.
        canvas.save();
        canvas.rotate(16.2f, center, center);
        for (int i = 0; i <= 10; i++) {
            canvas.drawLine(center, shortPointerLength, center, longPointerLength, paint);
            canvas.rotate(32.727272f, center, center);
        }
        // Restoring drops the tick rotation, so icons and needles are drawn on an unrotated
        // canvas.
        canvas.restore();

        // Icons are drawn before the needles so the needles lie on top of them.
        if (prefs.getBoolean("showWeatherIcons", true)) {
            drawWeatherIcons(context, bmpToBind, unitsManager, pressureProvider, prefs, isDarkSimpleTheme, dimen, center, multiMarker);
        }

        //Draw the arrows
        float centralLengthY = center - (6 * scale);
        paint.setStrokeWidth(2 * scale);
        if (isMarkerSet) {
            // The marker is drawn before the pressure needle so the live needle stays visible
            // where they overlap.
            drawArrow(cMarkedPressure == 0 ? cPressure : unitsManager.convertPressure(cMarkedPressure), pressureProvider, center, centralLengthY, longPointerLength, canvas, paint, markerColor);
        }
        drawArrow(cPressure, pressureProvider, center, centralLengthY, longPointerLength, canvas, paint, needleColor);

        //Draw central circles
        canvas.drawCircle(center, center, innerCircleRadius, paint);
        // The 4 dp hub was filled with whatever color the last drawArrow left on paint, which is
        // the needle color; a 2 dp black dot goes on top of it.
        paint.setColor(Color.BLACK);
        canvas.drawCircle(center, center, 2 * scale, paint);
        views.setImageViewBitmap(R.id.w3WeatherIcon, bmpToBind.bitmap);
    }

    /**
     * Rotates the canvas about the center by the provider's angle for the value. It then draws a
     * line from 6 dp past the center to the inner end of the ticks, so the needle crosses the hub.
     * save and restore keep the rotation local, but paint keeps needleColor afterwards.
     */
    private void drawArrow(float value, PressurePresentationProvider pressureProvider, float center, float centralLengthY, float longPointerLength, Canvas canvas, Paint paint, int needleColor) {
        float angle = pressureProvider.valueAngle(value);
        paint.setColor(needleColor);
        canvas.save();
        canvas.rotate(angle, center, center);
        canvas.drawLine(center, centralLengthY, center, longPointerLength, paint);
        canvas.restore();
    }

    /**
     * Places up to three icons, each only when its pressure threshold falls inside the unit range.
     * The icon side is half of dip; for example, dip 100 gives 50 px icons, iconCenter 25 and an
     * orbit of multimarker minus 25. calcIconPosition writes each top-left corner into retXY, and
     * both the array and m are reused across the three icons.
     */
    private void drawWeatherIcons(Context context, Plotter.BitmapCanvas bmpToBind, UnitsManager unitsManager, PressurePresentationProvider pressureProvider, SharedPreferences prefs, boolean isDarkSimpleTheme, int dip, float center, float multimarker) {
        int iconSize = (int) (dip / 2f);
        float iconCenter = dip / 4f;
        float[] retXY = new float[2];
        Matrix m = new Matrix();

        Bitmap src;
        UnitsManager.PressureRange pressureRange = unitsManager.pressureRange();
        final float rangeMin = pressureRange.minValue;
        final float rangeMax = pressureRange.maxValue;
        // Thresholds are stored as strings, with defaults 1020, 990 and 960, and are converted
        // with convertPressureRaw before the range check.
        float sSunny = unitsManager.convertPressureRaw(XBAUtility.parseFloat(prefs.getString("pressureSunnyIcon", "1020"), 1020));
        float sCloudy = unitsManager.convertPressureRaw(XBAUtility.parseFloat(prefs.getString("pressureCloudyIcon", "990"), 990));
        float sRain = unitsManager.convertPressureRaw(XBAUtility.parseFloat(prefs.getString("pressureRainyIcon", "960"), 960));
        Resources res = context.getResources();

        Bitmap sunny, rainy, cloudy;
        float iconOrbit = multimarker - iconCenter;
        // The dark simple theme uses the light variants of the icons.
        if (isDarkSimpleTheme) {
            sunny = BitmapFactory.decodeResource(res, R.drawable.sun_light);
            rainy = BitmapFactory.decodeResource(res, R.drawable.rain_light);
            cloudy = BitmapFactory.decodeResource(res, R.drawable.cloudy_light);
        } else {
            sunny = BitmapFactory.decodeResource(res, R.drawable.sun);
            rainy = BitmapFactory.decodeResource(res, R.drawable.rain);
            cloudy = BitmapFactory.decodeResource(res, R.drawable.cloudy);
        }
        // The range check is inclusive; a threshold outside the range leaves its icon off the
        // dial.
        if (sSunny >= rangeMin && sSunny <= rangeMax) {
            src = Bitmap.createScaledBitmap(sunny, iconSize, iconSize, false);
            pressureProvider.calcIconPosition(sSunny, m, iconCenter, center, iconOrbit, retXY);
            bmpToBind.canvas.drawBitmap(src, retXY[0], retXY[1], null);
        }
        if (sCloudy >= rangeMin && sCloudy <= rangeMax) {
            src = Bitmap.createScaledBitmap(cloudy, iconSize, iconSize, false);
            pressureProvider.calcIconPosition(sCloudy, m, iconCenter, center, iconOrbit, retXY);
            bmpToBind.canvas.drawBitmap(src, retXY[0], retXY[1], null);
        }
        if (sRain >= rangeMin && sRain <= rangeMax) {
            src = Bitmap.createScaledBitmap(rainy, iconSize, iconSize, false);
            pressureProvider.calcIconPosition(sRain, m, iconCenter, center, iconOrbit, retXY);
            bmpToBind.canvas.drawBitmap(src, retXY[0], retXY[1], null);
        }
    }
}
