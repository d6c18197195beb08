/*
 * Draws a round barometer dial for the home-screen widget. The base class fills the text views
 * first, then drawScale paints the dial onto one square bitmap and puts it in the widget's image
 * view. The dial has an arc, eleven scale marks, optional weather icons, an optional marker line
 * and the needle. Sizes come from the widget's reported minimum width and height and the system
 * display density. Needle and icon angles come from a PressurePresentationProvider whose settings
 * are reloaded first. Any drawing failure is logged and not rethrown, so the text part of the
 * widget still updates.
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

public class CircleBarometerAppWidget extends BaseBarometerAppWidget {
	@Override
	public int widgetLayoutId() {
		return R.layout.circle_app_widget;
	}

	@Override
    public int widgetBackgroundId() {
	    return R.id.widget_bg;
    }

	@Override
	public int syncButtonId() {
		return R.id.wcSyncButton;
	}

	@Override
	public int[] viewIds() {
		// The two -1 slots mean this layout gives no units label or arrow view to the base class,
		// only the pressure text, background and sync button.
		return new int[] { R.id.wcTextPressure, -1, -1, R.id.widget_bg, R.id.wcSyncButton };
	}

	@Override
	public void prepareViews(Context context, int appWidgetId, UnitsManager unitsManager, String pressureStr, float pressure, String arrowSymbol, RemoteViews remoteViews, int[] viewIds) {
		super.prepareViews(context, appWidgetId, unitsManager, pressureStr, pressure, arrowSymbol, remoteViews, viewIds);
		try {
			// Runs after super.prepareViews on the same RemoteViews, so the dial bitmap joins
			// whatever the base class has already set.
			drawScale(context, appWidgetId, unitsManager, pressure, remoteViews);
		} catch (Exception e) {
			XBAUtility.logException(context, e, null);
		}
	}

	public final void drawScale(Context context, int appWidgetId, UnitsManager unitsManager, float pressure, RemoteViews remoteViews) {
		PressurePresentationProvider presentationProvider = new PressurePresentationProvider(context, PressurePresentationProvider.ProviderType.widget);
		// Settings must be reloaded before valueAngle and calcIconPosition are used below, because
		// they map pressure to angle.
		presentationProvider.reloadSettings();
		SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);

		boolean darkTheme = ThemeManager.isDarkSimpleTheme(prefs);
		int markColor = darkTheme ? Color.LTGRAY : Color.BLACK;

		float scaleDensity = Resources.getSystem().getDisplayMetrics().density;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
		int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		// The side is the smaller of the minimum width and height, each raised to at least 40, so
		// the dial stays square. A missing option reads as 0 and still gives 40.
		int dim = Math.min(Math.max(minWidth, 40), Math.max(minHeight, 40));
		// Example with 110 by 110 and density 2: dim 110, realDim 216, center 110, thickness 4,
		// bodyOffset 0.45*216+110+8-1 = 214.2, scaleLineLen 27, and scaleLineEnd 187.2.
		float realDim = (dim - 2) * scaleDensity;
		float center = dim * scaleDensity / 2;
		float thickness = scaleDensity + 2;
		float bodyOffset = 0.45F * realDim + center + 4 * scaleDensity - 1; //small correction for appearance
		float scaleLineLen = realDim / 8;
		// inner end of the scale marks, measured from the top of the bitmap
		float scaleLineEnd = bodyOffset - scaleLineLen;

		unitsManager.setPreferences(prefs);
		float pressureDrawn = unitsManager.convertPressure(pressure);

		RectF scaleArcRect = new RectF();
		scaleArcRect.set(thickness, thickness, realDim,realDim);

		Plotter.BitmapCanvas bitCanvas = Plotter.createBitmapCanvas(dim, dim);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(markColor);
		paint.setStrokeWidth(3*scaleDensity);
		paint.setStyle(Paint.Style.STROKE);
		float sweepAngle = 327.0f;
		// The arc starts at 106.2 degrees and sweeps 327, so it wraps to 73.2 degrees and leaves a
		// 33 degree gap near the bottom.
		bitCanvas.canvas.drawArc(scaleArcRect, 106.2F, sweepAngle, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(scaleDensity);
		// Each mark is drawn as the same vertical segment below the center, with the canvas turned
		// between marks. Save and restore undo the accumulated rotation before the icons and
		// needle are drawn.
		bitCanvas.canvas.save();
		bitCanvas.canvas.rotate(16.2F, center, center);
		// This step is 360/11 degrees. Eleven marks starting at 16.2 degrees put the last one
		// about 343.5 degrees round.
		float scaleAngleIncrement = 32.727272F;
		for (int i = 0; i <= 10; ++i) {
			bitCanvas.canvas.drawLine(center, bodyOffset, center, scaleLineEnd, paint);
			bitCanvas.canvas.rotate(scaleAngleIncrement, center, center);
		}
		bitCanvas.canvas.restore();

		boolean showWeatherIcons = prefs.getBoolean("showWeatherIcons", true);
		if (showWeatherIcons) {
			// The icons get a radius 2 dp-scaled units inside the inner end of the marks, so they
			// sit within the scale.
			drawWeatherIcons(context, bitCanvas, unitsManager, presentationProvider, prefs, darkTheme, dim, center, scaleLineEnd - 2 * scaleDensity);
		}

		paint.setStrokeWidth(2 * scaleDensity);
		boolean showMarker = prefs.getBoolean("showMarker", false);
		if (showMarker) {
			float markerValue = prefs.getFloat("markedValue", 0.0f);
			// A stored marker of exactly 0 means no marked value, so the marker follows the
			// current reading. Otherwise the stored raw value is converted to the display unit
			// like the needle's value.
			if (markerValue == 0.0F) {
				markerValue = pressureDrawn;
			} else {
				markerValue = unitsManager.convertPressure(markerValue);
			}
			int markerColor = prefs.getInt("needleMarkerColor", Color.RED);
			// The marker is drawn before the needle, so the needle lies on top when both point the
			// same way.
			drawArrow(markerValue, presentationProvider, center, center - 6 * scaleDensity, scaleLineEnd, bitCanvas.canvas, paint, markerColor);
		}
		int color = prefs.getInt("needleColor", Color.BLUE);
		// Both lines run from 6 density units above the center, through the center, to
		// scaleLineEnd, before rotation.
		drawArrow(pressureDrawn, presentationProvider, center, center - 6 * scaleDensity, scaleLineEnd, bitCanvas.canvas, paint, color);

		// The paint still holds the needle color from drawArrow, so the outer hub matches the
		// needle and a smaller black dot is drawn on top.
		bitCanvas.canvas.drawCircle(center, center, 4 * scaleDensity, paint);
		paint.setColor(Color.BLACK);
		bitCanvas.canvas.drawCircle(center, center, 2 * scaleDensity, paint);
		remoteViews.setImageViewBitmap(R.id.wcScaleImage, bitCanvas.bitmap);
	}

	/**
	 * Rotates the canvas about the center by the provider's angle for this pressure, draws one
	 * straight segment, and restores the canvas. The caller's paint is left set to this color.
	 */
	public final void drawArrow(float pressure, PressurePresentationProvider presentationProvider, float center, float centerOffset, float scaleLineOffset, Canvas canvas, Paint paint, int color) {
		float angle = presentationProvider.valueAngle(pressure);
		paint.setColor(color);
		canvas.save();
		canvas.rotate(angle, center, center);
		canvas.drawLine(center, centerOffset, center, scaleLineOffset, paint);
		canvas.restore();
	}

	/**
	 * Places up to three weather icons at the angles of their pressure thresholds. An icon is
	 * drawn only if its threshold falls within the current unit's range, bounds included.
	 */
	public final void drawWeatherIcons(Context context, Plotter.BitmapCanvas bitCanvas, UnitsManager unitsManager, PressurePresentationProvider presentationProvider, SharedPreferences prefs, boolean darkTheme, int dim, float center, float scaleCircleRadius) {
		float iconRadius = dim / 2.0F;
		// Each icon is scaled to half the dial side. With dim 110 that is 55, and iconOffset 27.5
		// shifts the icon so its middle, not its corner, sits on the computed point.
		int iconDim = (int)iconRadius;
		float iconOffset = iconRadius / 2;
		float[] point = new float[2];
		Matrix matrix = new Matrix();
		UnitsManager.PressureRange range = unitsManager.pressureRange();
		float min = range.minValue;
		float max = range.maxValue;
		// Thresholds are stored as strings; unparsable text falls back to the default. They go
		// through convertPressureRaw so they can be compared with the range bounds.
		float sunnyValue = XBAUtility.parseFloat(prefs.getString("pressureSunnyIcon", "1020"), 1020);
		sunnyValue = unitsManager.convertPressureRaw(sunnyValue);
		float cloudyValue = XBAUtility.parseFloat(prefs.getString("pressureCloudyIcon", "990"), 990);
		cloudyValue = unitsManager.convertPressureRaw(cloudyValue);
		float rainyValue = XBAUtility.parseFloat(prefs.getString("pressureRainyIcon", "960"), 960);
		rainyValue = unitsManager.convertPressureRaw(rainyValue);

		Resources res = context.getResources();
		Bitmap sunBitmap;
		Bitmap rainBitmap;
		Bitmap cloudyBitmap;
		if (darkTheme) {
			sunBitmap = BitmapFactory.decodeResource(res, R.drawable.sun_light);
			rainBitmap = BitmapFactory.decodeResource(res, R.drawable.rain_light);
			cloudyBitmap = BitmapFactory.decodeResource(res, R.drawable.cloudy_light);
		} else {
			sunBitmap = BitmapFactory.decodeResource(res, R.drawable.sun);
			rainBitmap = BitmapFactory.decodeResource(res, R.drawable.rain);
			cloudyBitmap = BitmapFactory.decodeResource(res, R.drawable.cloudy);
		}

		float circleOffset = scaleCircleRadius - iconOffset;
		if (sunnyValue >= min && sunnyValue <= max) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(sunBitmap, iconDim, iconDim, false);
			// The matrix and point array are reused across all three icons, and calcIconPosition
			// overwrites point each time. Later icons (cloudy, then rainy) are drawn over earlier
			// ones if they overlap.
			presentationProvider.calcIconPosition(sunnyValue, matrix, iconOffset, center, circleOffset, point);
			bitCanvas.canvas.drawBitmap(scaledBitmap, point[0], point[1], null);
		}

		if (cloudyValue >= min && cloudyValue <= max) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(cloudyBitmap, iconDim, iconDim, false);
			presentationProvider.calcIconPosition(cloudyValue, matrix, iconOffset, center, circleOffset, point);
			bitCanvas.canvas.drawBitmap(scaledBitmap, point[0], point[1], null);
		}

		if (rainyValue >= min && rainyValue <= max) {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(rainBitmap, iconDim, iconDim, false);
			presentationProvider.calcIconPosition(rainyValue, matrix, iconOffset, center, circleOffset, point);
			bitCanvas.canvas.drawBitmap(scaledBitmap, point[0], point[1], null);
		}
	}
}
