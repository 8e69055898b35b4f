/*
 * Turns an alarm broadcast into a system notification that opens SplashActivity, then logs the
 * display to disk. The broadcast is built by AlarmScheduler with title, message, url, toast and
 * type extras and an "alarm:<id>" data URI. Alarms without a title or without any message text are
 * dropped. The notification tag is the id from the data URI, and AlarmScheduler.cancelAlarm passes
 * that same id when it removes the notification.
 */
package com.melmetro.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import analytics.EventData;

import com.melmetro.app.R;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKDiskLogger;
import com.melmetro.app.fetchers.api.skapi.PushMessage;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String TITLE = "title";
    public static final String STATUS_MESSAGE = "statusMessage";
    public static final String STATUS_LONG_MESSAGE = "statusLongMessage";
    public static final String SK_URL = "skUrl";
    public static final String TOAST_MESSAGE = "toastMessage";
    public static final String ALARM_TYPE = "alarmType";

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        String title = bundle.getString(TITLE);
        String statusMessage = bundle.getString(STATUS_MESSAGE);
        String statusLongMessage = bundle.getString(STATUS_LONG_MESSAGE);
        String skUrl = bundle.getString(SK_URL);
        String toastMessage = bundle.getString(TOAST_MESSAGE);
        // A missing type extra reads as 0.
        int alarmType = bundle.getInt(ALARM_TYPE);

        if (TextUtils.isEmpty(title)
                || (TextUtils.isEmpty(statusMessage) && TextUtils.isEmpty(statusLongMessage))) {
            return;
        }

        // Alarm type 6 is not shown while the app is in the foreground.
        if (alarmType == 6) {
            // The foreground check runs only when the application is an SKApp with an activity
            // manager; in any other case the alarm is shown.
            if (context.getApplicationContext() instanceof SKApp) {
                SKApp app = (SKApp) context.getApplicationContext();
                if (app.appActivityManager != null && !app.appActivityManager.isInBackground()) {
                    return;
                }
            }
        }

        // Each message stands in for the other when one is empty, so both the collapsed text and
        // the expanded big text have content.
        if (TextUtils.isEmpty(statusMessage)) {
            statusMessage = statusLongMessage;
        } else if (TextUtils.isEmpty(statusLongMessage)) {
            statusLongMessage = statusMessage;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // For data "alarm:promo1" this yields "promo1", which is used as the notification tag and
        // passed to the app as localNotifId.
        String notifId = intent.getData().getSchemeSpecificPart();

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, "melmetro_notif_channel_main")
                        .setColor(context.getResources().getColor(R.color.teal))
                        .setSmallIcon(R.drawable.ic_stat_notify)
                        .setContentTitle(title)
                        .setContentText(statusMessage)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(statusLongMessage))
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis());

        Intent appIntent = new Intent(context, SplashActivity.class);
        appIntent.putExtra("fromLocalNotif", true);
        appIntent.putExtra("localNotifId", notifId);
        appIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The toast and url reach the app as a PushMessage string in the pnsPushMessage extra, so
        // only alarms with a toast message carry the url.
        if (toastMessage != null) {
            PushMessage fakePush = new PushMessage();
            fakePush.message = toastMessage;
            fakePush.skUrl = skUrl;
            appIntent.putExtra("pnsPushMessage", fakePush.toString());
        }
        // A unique action keeps each PendingIntent distinct.
        appIntent.setAction(Long.toString(System.currentTimeMillis()));

        // FLAG_ONE_SHOT lets the tap intent be sent only once.
        notificationBuilder.setContentIntent(
                PendingIntent.getActivity(
                        context,
                        0,
                        appIntent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = notificationBuilder.build();
        // Before Android O the sound, vibration and lights are set on the notification itself from
        // the app preferences; from O on they come from the notification channel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppPreferences appPreferences =
                    ((SKApp) context.getApplicationContext()).appPrefs;
            if (appPreferences.isSoundEnabled()) {
                notification.sound = Uri.parse("android.resource://com.melmetro.app/2131886094");
            }
            if (appPreferences.isVibrateEnabled()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        notificationManager.notify(notifId, 0, notification);

        // Records the display to the disk log, tagged with the alarm type.
        EventData eventData = new EventData(20010);
        eventData.setNotificationType(alarmType);
        SKDiskLogger.log(eventData.values, context, "sklogs");
    }
}
