/*
 * Builds and posts the app's notifications: an ongoing pressure notification on the logger
 * channel, a plain info notice, and pressure-change alerts on a separate alerts channel. The
 * float-pressure entry points turn a reading into strings and icons through
 * PressurePresentationProvider and UnitsManager. They then hand these to the string-based
 * createNotification, which returns both the builder and the built notification, so
 * sendNotification can rebuild with a fallback small icon when posting fails. The ongoing and info
 * notifications share LoggerJobIntentService.NOTIFICATION_ID, so each replaces the other and
 * removeNotification clears either one, while alerts use id 2. createChannels makes the two
 * channel ids that the posts use on Android 8 and later.
 */
package org.zalnovio.mubarometer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.zalnovio.mubarometer.tasks.LoggerJobIntentService;
import org.zalnovio.xbalib.XBAUtility;

public abstract class BaseBarometerNotificationManager {

    /**
     * Each channel is created only when no channel with that id exists, so repeated calls leave
     * existing channels as they are; the logger channel has no sound and no badge, while the
     * alerts channel keeps the defaults.
     */
    public static void createChannels(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(nm.getNotificationChannel("Logger Channel") == null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Logger Channel",
                    context.getString(R.string.notifications_chanel), importance);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            nm.createNotificationChannel(channel);
        }

        if(nm.getNotificationChannel("Alerts Channel") == null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Alerts Channel",
                    context.getString(R.string.alerts_chanel), importance);
            nm.createNotificationChannel(channel);
        }
    }

    /**
     * Returns false when the app's notifications are off as a whole, and on API 26 and later also
     * when the given channel's importance is IMPORTANCE_NONE, meaning the user blocked that
     * channel.
     */
    public static boolean areNotificationsEnabled(Context context, String channelId) {
        final NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        if(!notificationManagerCompat.areNotificationsEnabled())
            return false;
        else if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel chan = nm.getNotificationChannel(channelId);
            return chan.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }

        return true;
    }

    /**
     * Posted under the pressure notification's id, so it replaces the ongoing pressure entry until
     * the next pressure post; any exception is swallowed.
     */
    public static void sendInfoNotification(Context context, String info) {
        try {
            PendingIntent pintent = BarometerActivity.hostAppIntent(context);
            @SuppressLint("NewApi") Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(context.getString(R.string.attention))
                    .setContentText(info)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentIntent(pintent);


            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId("Logger Channel");

            Notification notif = builder.build();

            NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(LoggerJobIntentService.NOTIFICATION_ID, notif);
        }
        catch (Exception ignored) {}
    }

    /**
     * Builds an ongoing pressure notification without posting it; the custom content view, when
     * given, is set on the built notification.
     */
    public static Notification createNotification(Context context, float pressure, RemoteViews rv) {
        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);
        final UnitsManager unitsManager = new UnitsManager(prefs);
        final PressurePresentationProvider presentationProvider = new PressurePresentationProvider(context, PressurePresentationProvider.ProviderType.app);

        presentationProvider.setValue(pressure);

        PendingIntent pintent = BarometerActivity.hostAppIntent(context);

        final int arrowIconId = presentationProvider.findIconId();

        Pair<Notification.Builder, Notification> notificationPair = createNotification(context, presentationProvider.pressureValue(), context.getString(unitsManager.pressureSuffixId()),
                presentationProvider.arrowSymbol(true),
                arrowIconId,
                null,
                presentationProvider.findLargeIcon(false), pintent, rv, null);

        // Overrides the small icon chosen in the shared builder, so this notification always shows
        // arrowId.
        notificationPair.first.setSmallIcon(presentationProvider.arrowId);

        Notification notification = notificationPair.first.build();

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if(rv != null)
            notification.contentView = rv;

        return notification;
    }

    /**
     * Posts the ongoing pressure notification for a reading. A non-null rv replaces the standard
     * content, and a non-null bigPicture adds a time to the title and, on Android 12 and later, a
     * big picture.
     */
    public static void sendNotification(Context context, float pressure, RemoteViews rv, Bitmap bigPicture) {
        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);

        final UnitsManager unitsManager = new UnitsManager(prefs);
        final PressurePresentationProvider presentationProvider = new PressurePresentationProvider(context, PressurePresentationProvider.ProviderType.app);

        presentationProvider.setValue(pressure);

        PendingIntent pintent = BarometerActivity.hostAppIntent(context);

        Icon iconSmall = null;
        final int arrowIconId = presentationProvider.findIconId();
        // A bitmap small icon drawn from the pressure is used when findIconId gives only the
        // generic arrowId, or when the altitude option is on and XBAUtility reports no icon bug.
        // If drawing fails, iconSmall stays null and the resource icon is used instead.
        if(arrowIconId == presentationProvider.arrowId || (prefs.getBoolean("notifShowAltitude", false) && !XBAUtility.isIconBugPresent())) {
            try {
                iconSmall = Icon.createWithBitmap(presentationProvider.createPressureBitmap());
            }
            catch (Exception e) {
                XBAUtility.logException(context, e, null);
            }
        }

        // arrowId is passed as the fallback icon for the retry in the overload below, and the
        // large-icon variant flag is true only on Android 12 and later.
        sendNotification(context, presentationProvider.pressureValue(), context.getString(unitsManager.pressureSuffixId()),
                presentationProvider.arrowSymbol(true),
                arrowIconId,
                iconSmall,
                presentationProvider.arrowId,
                presentationProvider.findLargeIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S), pintent, rv, bigPicture);
    }

    /**
     * Builds the custom notification layout without posting it; colors come from the theme
     * palette, and a user background color replaces the palette one only for dark themes with
     * useCustomBG on.
     */
    public static RemoteViews notifContentView(Context context, float pressure) {
        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);
        ThemeManager.NotificationPalette theme = ThemeManager.notificationPalette(prefs);

        final UnitsManager unitsManager = new UnitsManager(prefs);
        final PressurePresentationProvider presentationProvider = new PressurePresentationProvider(context, PressurePresentationProvider.ProviderType.app);

        presentationProvider.setValue(pressure);

        String pressureStr = presentationProvider.pressureValue();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.ext_notification);

        int bgColor = theme.backgroundColor;
        if(theme.isDark && prefs.getBoolean("useCustomBG", false))
            bgColor = prefs.getInt("notifDarkBgColor", theme.backgroundColor);

        rv.setInt(R.id.ext_notif_layout, "setBackgroundColor", bgColor);
        rv.setTextViewText(R.id.en_content_title, pressureStr + " " + presentationProvider.arrowSymbol(true));
        rv.setTextColor(R.id.en_content_title, theme.textColor);

        rv.setTextViewText(R.id.en_content_text, context.getString(unitsManager.pressureSuffixId()));
        rv.setTextColor(R.id.en_content_text, theme.textColor);

        rv.setTextViewText(R.id.en_time, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        rv.setTextColor(R.id.en_time, theme.timestampColor);

        Resources res = context.getResources();
        // The large icon is decoded from resources on each call, with its variant chosen by
        // whether the theme is dark.
        rv.setImageViewBitmap(R.id.en_large_icon, BitmapFactory.decodeResource(res, presentationProvider.findLargeIcon(theme.isDark)));

        return rv;
    }

    /**
     * The builder is kept with the notification so the retry can change only the small icon; icon
     * is the resource id used as that fallback.
     */
    public static void sendNotification(Context context, String pressureValueStr, String pressureSuffix, String arrowSymbol,
                                     int smallIconId, Icon smallIcon, int icon, int largeIcon, PendingIntent pintent,  RemoteViews rv, Bitmap bigPicture) {

        Pair<Notification.Builder, Notification> notificationPair = createNotification(context, pressureValueStr, pressureSuffix,
                                                                                        arrowSymbol, smallIconId, smallIcon,
                                                                                        largeIcon, pintent, rv, bigPicture);

        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // If posting with the chosen small icon fails, the failure is logged with the value and
        // icon name. The post is then retried once with the fallback icon resource, and the retry's
        // own failure is logged too.
        try {
            notificationManager.notify(LoggerJobIntentService.NOTIFICATION_ID,  notificationPair.second);
        }
        catch (Exception e) {
            String smallIconName;
            try {
                smallIconName = context.getResources().getResourceName(smallIconId);
            } catch (Resources.NotFoundException ignored) {
                // A missing resource name is logged as nf, so building the log message cannot
                // throw here.
                smallIconName = "nf";
            }
            XBAUtility.logException(context, e, "Notification for " + pressureValueStr + " " + pressureSuffix + " icon: " + smallIconName);

            // Setting a resource id replaces any bitmap Icon set earlier on this builder.
            notificationPair.first.setSmallIcon(icon);

            // A fresh build yields a new Notification, so the ongoing flag and content view
            // applied in createNotification have to be applied again.
            Notification notification = notificationPair.first.build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            if(rv != null)
                notification.contentView = rv;

            try {
                notificationManager.notify(LoggerJobIntentService.NOTIFICATION_ID,  notification);
            }
            catch (RuntimeException ex) {
                XBAUtility.logException(context, ex, null);
            }
        }
    }

    public static Pair<Notification.Builder, Notification> createNotification(Context context,
                                                                        String pressureValueStr,
                                                                        String pressureSuffix,
                                                                        String arrowSymbol,
                                                                        int smallIconId,
                                                                        Icon smallIcon,
                                                                        int largeIcon,
                                                                        PendingIntent pintent,
                                                                        RemoteViews rv,
                                                                        Bitmap bigPicture) {
        @SuppressLint("NewApi") final Notification.Builder builder = new Notification.Builder(context);

        // A bitmap Icon takes precedence, and smallIconId is used only when smallIcon is null.
        if(smallIcon != null)
            builder.setSmallIcon(smallIcon);
        else
            builder.setSmallIcon(smallIconId);

        // The title is the value and the arrow separated by a space; when a big picture is
        // supplied, the current time from UnitsManager is appended in parentheses.
        String title = pressureValueStr + " " + arrowSymbol;

        if(bigPicture != null) {
            UnitsManager unitsManager = new UnitsManager();
            title += " (" + unitsManager.timeStampToHMStr(context, System.currentTimeMillis()) + ')';
        }

        // The large icon is decoded from its resource id on every build.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(pressureSuffix);


        builder.setContentIntent(pintent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("Logger Channel");

        // Before Android 12 a supplied picture only changes the title, because the style is never
        // set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && bigPicture != null)
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture));

        builder.setWhen(System.currentTimeMillis());

        Notification notification = builder.build();

        // Set on the built object rather than through the builder, which is why callers that
        // rebuild set it again.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        if(rv != null)
            notification.contentView = rv;

        // Returns the builder together with the built notification so callers can adjust it and
        // build again.
        return new Pair<>(builder, notification);
    }

    /**
     * Cancels whatever currently holds the shared id: either the pressure notification or the info
     * notice.
     */
    public static void removeNotification(Context context) {
        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(LoggerJobIntentService.NOTIFICATION_ID);
    }

    public static void sendAlert(Context context, float pressureChange, float pressureNew, float pressureOld) {
        final SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(context);

        UnitsManager unitsManager = new UnitsManager(prefs);

        // The interval preference is stored as a string of milliseconds, and 3600000 ms (one hour)
        // is given both as the preference default and as parseLong's fallback; the older reading
        // is dated now minus this interval.
        long alertsInterval = XBAUtility.parseLong(prefs.getString("alertsInterval", "3600000"), 3600000);
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        Date earlierDate = new Date(currentTime - alertsInterval);

        String pressureFormat = unitsManager.pressureIndicatorFormat();

        String pressureSuffix = context.getString(unitsManager.pressureSuffixId());
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yy HH:mm", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());

        // The title is the alert text, a space, the formatted change and the unit suffix with no
        // space before it; the two inbox lines pair the current and earlier timestamps with the
        // new and old values.
        String alertMessage = context.getString(R.string.alert_message) + " " + String.format(pressureFormat, pressureChange) + pressureSuffix;
        String valueNew = dateFormat.format(currentDate) + " - " + String.format(pressureFormat, pressureNew) + pressureSuffix;
        String valueOld = dateFormat.format(earlierDate) + " - " + String.format(pressureFormat, pressureOld) + pressureSuffix;

        PendingIntent pintent = BarometerActivity.hostAppIntent(context);

        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.barometer)
                .setContentTitle(alertMessage)
                .setStyle(new Notification.InboxStyle()
                        .addLine(valueNew)
                        .addLine(valueOld))
                .setOngoing(false)
                .setWhen(currentTime)
                .setContentIntent(pintent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            builder.setShowWhen(true);

        // Sound is chosen per notification only below Android 8, outside the silent period and
        // with alertsSound on; on Android 8 and later the alerts channel settings govern sound
        // instead.
        if(!isSilentPeriod(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && prefs.getBoolean("alertsSound", false)) {
            String ringtoneStr = prefs.getString("alertsRingtone", "");
            // An empty ringtone preference, or one whose parsing throws, falls back to the default
            // notification sound.
            if (ringtoneStr.isEmpty()) {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
            else {
                try {
                    Uri notification = Uri.parse(ringtoneStr);
                    builder.setSound(notification);
                } catch (Exception e) {
                    XBAUtility.logException(context, e, null);
                    builder.setDefaults(Notification.DEFAULT_SOUND);
                }
            }
        }

        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId("Alerts Channel");

        Notification notification = builder.build();

        try {
            // The fixed id 2 makes each new alert replace the previous one; a failed post is
            // logged and dropped.
            notificationManager.notify(2, notification);
        }
        catch (Exception e) {
            XBAUtility.logException(context, e, null);
        }
    }

    public static boolean isSilentPeriod(Context context) {
        final SharedPreferences prefs =  XBAUtility.getDefaultSharedPreferences(context);

        // The period silences alerts only while the silent-period switch is on; then the period
        // check below decides.
        if(!prefs.getBoolean("alertsSilentPeriod", false))
            return false;
        try {
            int startTime = prefs.getInt("alertsSilentPeriodStart", 0);
            int endTime = prefs.getInt("alertsSilentPeriodEnd", 0);

            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int min =  calendar.get(Calendar.MINUTE);

            // Times are minutes since midnight. 14:30 gives 870. The bounds are exclusive, and a
            // range that crosses midnight (start > end) covers the times after the start or before
            // the end.
            int time = hour * 60 + min;

            // For example, a start of 1320 (22:00) and an end of 420 (07:00) give silence at 23:00
            // (1380) and 03:00 (180) but not at 12:00 (720). Equal start and end never silence,
            // because neither test can pass.
            if (startTime > endTime)
                return time > startTime || time < endTime;
            return  (time > startTime && time < endTime);

        } catch (NumberFormatException e) {
            XBAUtility.logException(context, e, null);
            // If reading the stored times throws a number format error, alerts are treated as
            // silenced.
            return true;
        }
    }
}
