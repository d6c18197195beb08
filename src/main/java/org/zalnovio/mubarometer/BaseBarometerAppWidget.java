/*
 * Drives the pressure home-screen widgets. An update request stores the context, widget manager
 * and widget ids in fields, checks the logger service and, when exact alarms may be scheduled,
 * starts a DataSourceManager with this object as its listener. When a reading arrives in
 * onValueChanged, the source is stopped and the reading is turned into display strings. Each
 * stored widget id then gets a RemoteViews built by prepareViews from the widget preferences and
 * pushed to the manager, and prepareViews also refreshes the notification-bar entry when both
 * notification preferences allow it. The view-id methods can be overridden so other widget layouts
 * reuse the same path, and updateWidgets requests an update for every registered widget class
 * through a broadcast.
 */
package org.zalnovio.mubarometer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Locale;

import org.zalnovio.mubarometer.datasources.DataSource;
import org.zalnovio.mubarometer.datasources.DataSourceManager;
import org.zalnovio.xbalib.XBAUtility;

public class BaseBarometerAppWidget extends AppWidgetProvider implements DataSource.DataListener {

    /**
     * Set in registerListener, then stopped and cleared by unregisterListener when the first
     * reading arrives.
     */
    public DataSourceManager mDataSourceManager = null;

    /**
     * Context, manager and ids are stored by onUpdate and read later by onValueChanged and
     * prepareViews, so a reading can only be shown after onUpdate has run on this instance.
     */
    public Context mContext;
    public AppWidgetManager mAppWidgetManager;
    public int [] mAppWidgetIds;

    /**
     * Tap target for the widget body, built on the first onUpdate and reused afterwards;
     * prepareViews attaches it to viewIds()[3].
     */
    public PendingIntent mPendingIntentHostAppIntent = null;


    /**
     * Order matters: prepareViews reads index 0 as the pressure text, 1 as the units text, 2 as
     * the trend arrow and 3 as the view that opens the app; a -1 at index 1 or 2 makes
     * prepareViews skip the steps for that view.
     */
    public int[] viewIds() { return new int[]{ R.id.wTextPressure, R.id.wTextPressureUnits, R.id.wTextArrow, R.id.widget, R.id.wSyncButton };}
    public int widgetBackgroundId() { return R.id.widget; }
    public int widgetLayoutId() { return R.layout.widget; }
    public int syncButtonId() { return R.id.wSyncButton; }

    /**
     * Sends one explicit ACTION_APPWIDGET_UPDATE broadcast per class in
     * WidgetsManager.widgetClasses that has at least one placed widget, carrying that class's ids,
     * so each provider runs its own onUpdate; classes with no widgets are skipped.
     */
    public static void updateWidgets(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        if (awm != null) {
            for (Class<?> c : WidgetsManager.widgetClasses) {
                int[] ids = awm.getAppWidgetIds(new ComponentName(context, c));
                if (ids.length > 0) {

                    Intent intent = new Intent(context, c);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    context.sendBroadcast(intent);

                }
            }
        }
    }

    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // A resize or option change redraws just that one widget through the normal update path.
        this.onUpdate(context, appWidgetManager, new int[]{appWidgetId});
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        // Sent by the sync button's pending intent from getPendingSelfIntent; it refreshes every
        // widget of this provider class rather than a single id.
        if ("org.zalnovio.mubarometer.action.UPDATE_CLICK".equals(intent.getAction())) {
            this.onUpdate(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        mContext = context;
        mAppWidgetManager = appWidgetManager;
        mAppWidgetIds = appWidgetIds;

        ServicesUtils.checkServiceRunning(mContext, ServicesUtils.LOGGER_SERVICE_ID);

        if(mPendingIntentHostAppIntent == null)
            mPendingIntentHostAppIntent = BarometerActivity.hostAppIntent(mContext);

        final AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // On Android 12 and later, when the app may not schedule exact alarms, the user gets an
        // info notification and no reading is requested, so the widgets keep their old content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            BaseBarometerNotificationManager.sendInfoNotification(mContext, mContext.getString(R.string.error_tracking_process_start));
            return;
        }

        try {
            registerListener();
        }
        catch(Exception e) {
            XBAUtility.logException(mContext, e, null);
        }
    }

    @Override
    public void onDisabled(Context context) { }


    @Override
    public void onValueChanged(double pressure, double temperature) {

        // The source is stopped on the first reading, so each onUpdate call leads to a single
        // redraw.
        unregisterListener();

        PressurePresentationProvider presentationProvider = new PressurePresentationProvider(mContext,
                PressurePresentationProvider.ProviderType.widget);

        presentationProvider.setValue((float)pressure);

        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(mContext);
        final UnitsManager unitsManager = new UnitsManager(prefs);

        float fmbars = presentationProvider.mbars();
        String arrow = presentationProvider.arrowSymbol(false);

        // The pressure argument of updateAppWidget receives fmbars, the value from mbars().
        for(int appWidgetId : mAppWidgetIds)
            updateAppWidget(mContext, mAppWidgetManager, appWidgetId, unitsManager, presentationProvider.pressureValue(),
                    fmbars, arrow);
    }

    @Override
    public void onError(int errorId, String message) {}


    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId, UnitsManager unitsManager, String pressureStr, float pressure, String arrowSymbol) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayoutId());

        // Fills the views from preferences and the reading; nothing reaches the screen until the
        // updateAppWidget call that follows.
        prepareViews(context, appWidgetId, unitsManager, pressureStr, pressure, arrowSymbol, views, viewIds());

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void prepareViews(Context context, int appWidgetId, UnitsManager unitsManager,
                             String pressureStr, float pressure, String arrowSymbol, RemoteViews views, int []viewIds) {
        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(mContext);
        // Maps the 0-100 transparency preference to an alpha from 255 down to 0: the default 50
        // gives 255 * 0.5 = 127.5, truncated to 127, while 0 gives fully opaque 255 and 100 gives
        // 0.
        int transp = (int)(255.0f * (1.0f - prefs.getInt("widgetTransparency", 50) / 100.0f));

        int bgId = widgetBackgroundId();
        try {
            // A failure here is logged, and the remaining views are still prepared.
            views.setInt(bgId, "setImageAlpha", transp);
        }
        catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }

        int colorBack = prefs.getInt("widgetBackgroundColor", Color.BLACK);
        views.setInt(bgId, "setColorFilter", colorBack);

        int textSize = prefs.getInt("widgetTextSize", 22);
        views.setTextViewTextSize(viewIds[0], TypedValue.COMPLEX_UNIT_SP, textSize);
        if(viewIds[1] != -1) {
            // Secondary sizes scale with the main size against a base of 22 sp: at the default 22
            // the units, arrow and button get 12, 16 and 13 sp, and at 33 they get 18, 24 and 19.5
            // sp. All three are skipped when the layout has no units view.
            views.setTextViewTextSize(viewIds[1], TypedValue.COMPLEX_UNIT_SP, 12.0f * (textSize / 22.0f));
            views.setTextViewTextSize(viewIds[2], TypedValue.COMPLEX_UNIT_SP, 16.0f * (textSize / 22.0f));
            views.setTextViewTextSize(syncButtonId(), TypedValue.COMPLEX_UNIT_SP, 13.0f * (textSize / 22.0f));
        }

        int colorFore = prefs.getInt("widgetTextColor", Color.WHITE);
        int buttonId = syncButtonId();
        if(!prefs.getBoolean("widgetUpdateButton", true)) {
            views.setViewVisibility(buttonId, View.GONE);
        }
        else {
            views.setViewVisibility(buttonId, View.VISIBLE);
            // The button shows the time of this redraw followed by a circular-arrow sign, so it
            // doubles as a last-updated stamp; tapping it broadcasts UPDATE_CLICK back to this
            // class.
            String time = String.format(Locale.ROOT, "%s\u21ba",
                    DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
            views.setTextViewText(buttonId, time);
            views.setTextColor(buttonId, colorFore);
            views.setOnClickPendingIntent(buttonId, getPendingSelfIntent(context, "org.zalnovio.mubarometer.action.UPDATE_CLICK"));
        }

        views.setTextViewText(viewIds[0], pressureStr);
        views.setTextColor(viewIds[0], colorFore);
        if(viewIds[1] != -1) {
            views.setTextViewText(viewIds[1], context.getString(unitsManager.pressureSuffixId()));
            views.setTextColor(viewIds[1], colorFore);
            views.setViewVisibility(viewIds[1], prefs.getBoolean("widgetShowUnits", true) ? View.VISIBLE : View.GONE);
        }
        if(viewIds[2] != -1) {
            // An empty arrow string hides the trend view rather than leaving a blank one.
            if(arrowSymbol.isEmpty())
                views.setViewVisibility(viewIds[2], View.GONE);
            else {
                views.setViewVisibility(viewIds[2], View.VISIBLE);
                views.setTextViewText(viewIds[2], arrowSymbol);
                views.setTextColor(viewIds[2], colorFore);
            }
        }


        // Register an onClickListener
        views.setOnClickPendingIntent(viewIds[3], mPendingIntentHostAppIntent);

        // update notification bar
        final SharedPreferences defaultPrefs = XBAUtility.getDefaultSharedPreferences(context);
        // Both preferences default to true, so the notification-bar entry is refreshed with the
        // same reading unless the user turns either one off; errors are logged without stopping
        // the widget update.
        if(defaultPrefs.getBoolean("useNotifBar", true) &&
           defaultPrefs.getBoolean("pressureTracking", true)) {
            try {
                BarometerNotificationManager.sendNotification(context, pressure);
            }
            catch (Exception e) {
                XBAUtility.logException(context, e, null);
            }
        }
    }

    public PendingIntent getPendingSelfIntent(Context context, String action) {
        // getClass() targets the runtime provider subclass, so that subclass's onReceive gets the
        // action; with request code 0, repeated calls for the same class and action refer to the
        // same PendingIntent.
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, Utils.intentFlags());
    }

    public void onUpdate(Context context) {
        // Looks up every id placed for this exact class and runs the full update on all of them.
        ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);

        onUpdate(context, manager, appWidgetIds);
    }

    public final void registerListener() {
        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(mContext);
        try {
            mDataSourceManager = new DataSourceManager(mContext, this);

            // The source is started only when setup with the current preferences returns true;
            // otherwise no reading arrives and the widgets are not redrawn.
            if(mDataSourceManager.setup(prefs))
                mDataSourceManager.start();
        }
        catch(Exception e) {
            XBAUtility.logException(mContext, e, null);
        }
    }


    private void unregisterListener() {
        try {
            if(mDataSourceManager != null) {
                mDataSourceManager.stop(mContext);
                mDataSourceManager = null;
            }
        }
        catch(Exception e) {
            XBAUtility.logException(mContext, e, null);
        }
    }
}
