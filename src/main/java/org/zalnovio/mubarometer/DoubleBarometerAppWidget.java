/*
 * Drives the two-line widget by pointing the base class at this layout's text, units, arrow,
 * background and sync views. It then sets a large weather icon image chosen by a
 * PressurePresentationProvider for the current pressure.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.widget.RemoteViews;

public class DoubleBarometerAppWidget extends BaseBarometerAppWidget {
	@Override
	public int widgetLayoutId() {
		return R.layout.double_app_widget;
	}

	@Override
    public int widgetBackgroundId() {
	    return R.id.doubleWidget;
    }

	@Override
	public int syncButtonId() {
		return R.id.w2SyncButton;
	}

	@Override
	public int[] viewIds() {
		return new int[] { R.id.w2TextPressure, R.id.w2TextPressureUnits, R.id.w2TextArrow, R.id.doubleWidget, R.id.wSyncButton };
	}

	@Override
	public void prepareViews(Context context, int appWidgetId, UnitsManager unitsManager, String pressureStr, float pressure, String arrowSymbol, RemoteViews remoteViews, int[] viewIds) {
		super.prepareViews(context, appWidgetId, unitsManager, pressureStr, pressure, arrowSymbol, remoteViews, viewIds);

		PressurePresentationProvider presentationProvider = new PressurePresentationProvider(mContext, PressurePresentationProvider.ProviderType.widget);
		presentationProvider.setValue(pressure);
		// setImageResource is called by name through RemoteViews with the drawable id that
		// findLargeIcon returns for the value set above.
		remoteViews.setInt(R.id.wWeatherIcon, "setImageResource", presentationProvider.findLargeIcon(true));
	}
}
