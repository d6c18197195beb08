/*
 * Builds the notification content view for a pressure and sends it. If building fails, the error
 * is logged and the notification is still sent with a null view.
 */
package org.zalnovio.mubarometer;

import android.content.Context;
import android.widget.RemoteViews;

import org.zalnovio.xbalib.XBAUtility;

public abstract class BarometerNotificationManager extends BaseBarometerNotificationManager
{
    public static void sendNotification(Context context, float pressure)
    {
        RemoteViews notifView = null;
        try
        {
            notifView = notifContentView(context, pressure);
        }
        catch(Exception e)
        {
            XBAUtility.logException(context, e, null);
        }

        sendNotification(context, pressure, notifView, null);
    }
}
