/*
 * Turns a push message that carries text into a system notification with a custom row layout, and
 * may also set a launcher badge count. process saves the message's string form through
 * GCMPreferences before it decides whether to notify, so the last message is recorded even when
 * the notification is suppressed. The notification opens SplashActivity with that string as an
 * extra, follows the stored sound and vibration settings, and is followed by a log record saved to
 * disk. Both return paths report Progress.Continue.
 */
package com.melmetro.app.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.melmetro.app.R;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.SKDiskLogger;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.fetchers.api.skapi.PushMessage;
import com.melmetro.app.util.SamsungBadgeController;

import java.util.UUID;

public class OsNotificationHandler extends PushEventHandler {
    private static final String LOG_TAG = OsNotificationHandler.class.getSimpleName();

    /**
     * Used as the tag together with requestCode in notify, so a later notification with the same
     * tag and code replaces the earlier one.
     */
    private static final String OS_TAG = "skos";
    private SamsungBadgeController samsungBadgeController = new SamsungBadgeController();

    @Override
    public boolean accepts(PushMessage pushMessage) {
        if (pushMessage.message != null) {
            return true;
        }
        return false;
    }

    @Override
    public Progress process(PushMessage pushMessage) {
        boolean displayLocalNotification = true;
        int iconId = R.drawable.ic_stat_notify;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // The builder sets only the icon, ticker and time; the custom content view is attached
        // further down, after the suppression check.
        Notification notification = new NotificationCompat.Builder(getContext())
                .setSmallIcon(iconId).setTicker(pushMessage.tickerText).setWhen(when).build();

        RemoteViews view = new RemoteViews(getContext().getPackageName(),
                R.layout.badging_row);

        view.setTextViewText(R.id.subtext, pushMessage.message);

        String title = "";
        if (pushMessage.title != null) {
            title = pushMessage.title;
        } else {
            title = getContext().getString(R.string.app_name);
        }

        view.setTextViewText(R.id.text, title);

        // Without a badge value the badge view keeps its layout visibility and no badge count is
        // set.
        if (pushMessage.androidBadgeValue != null) {
            view.setTextViewText(R.id.badge_value, pushMessage.androidBadgeValue);
            view.setViewVisibility(R.id.badge_value, View.VISIBLE);

            // The display type chooses the behaviour: null or 2 only shows the badge text in the
            // row; 0 sets the badge count and suppresses the notification; any other value, such
            // as 1, sets the count and still shows the notification. androidBadgeValue must parse
            // as an int here.
            if (samsungBadgeController.supportSamsungBadging(getContext())
                    && pushMessage.androidBadgeDisplayType != null
                    && pushMessage.androidBadgeDisplayType != 2) {
                samsungBadgeController.setCurrentBadgeNumber(getContext(),
                        Integer.parseInt(pushMessage.androidBadgeValue));
                if (pushMessage.androidBadgeDisplayType == 0) {
                    displayLocalNotification = false;
                }
            }
        }

        GCMPreferences gcmPreferences = new GCMPreferences(getContext());
        String pushMessageJson = null;
        Log.v(LOG_TAG, "The unpushed push message is " + pushMessage);
        pushMessageJson = pushMessage.toString();
        gcmPreferences.setLastPushMessageJSON(pushMessageJson);
        // Returning here skips the intent, sound, vibration and log record, although the message
        // was already saved above.
        if (!displayLocalNotification) {
            return Progress.Continue;
        }
        notification.contentView = view;

        Intent notificationIntent = new Intent(getContext(), SplashActivity.class);
        // These flags open SplashActivity in a new task and clear any existing task, so a tap
        // always restarts from the splash screen.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("fromPns", true);
        notificationIntent.putExtra("pnsPushMessage", pushMessageJson);

        int requestCode = 0;
        int flags = 0;

        // A push id gives a stable code, so a repeated id reuses the PendingIntent, whose extras
        // FLAG_UPDATE_CURRENT replaces, and notify replaces the earlier notification. Without an
        // id, a random UUID's hash gives a fresh code, so each notification stays separate.
        if (pushMessage.pushMessageId != null) {
            requestCode = pushMessage.pushMessageId.hashCode();
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            UUID uuid = UUID.randomUUID();
            requestCode = uuid.hashCode();
            flags = 0;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(getContext(),
                requestCode, notificationIntent, flags);

        notification.contentIntent = contentIntent;
        notification.flags |= Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE;

        // Sound plays only when the setting is on and the message has no badge value.
        if (gcmPreferences.isSoundEnabled() && pushMessage.androidBadgeValue == null) {
            notification.audioStreamType = AudioManager.STREAM_MUSIC;
            notification.sound = Uri
                    .parse("android.resource://com.melmetro.app/"
                            + R.raw.instant_game);
        }
        if (gcmPreferences.isVibrateEnabled()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // requestCode doubles as the notification id, which ties replacement to the push id as
        // described above.
        notificationManager.notify(OS_TAG, requestCode, notification);
        ClientLogRecord logRecord = new ClientLogRecord();
        logRecord.notificationType = 2;
        logRecord.eventType = 20010;
        SKDiskLogger.saveToDisk(logRecord, getContext(), "sklogs");
        return Progress.Continue;
    }

}
