/*
 * Turns a push message that has body text into a status-bar notification that opens SplashActivity
 * with the message attached. process fills a custom row layout, may set the launcher badge, and
 * saves the message to GcmPreferences; when the badge display type suppresses the notification it
 * stops there. Otherwise it builds a PendingIntent and posts either the legacy Notification below
 * Android O or a channel-based one from O on, honouring the sound and vibrate preferences, then
 * logs an analytics event. Each normal return is Continue.
 */
package com.melmetro.app.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melmetro.app.R;
import com.melmetro.app.activities.splash.SplashActivity;
import com.melmetro.app.application.SKDiskLogger;
import com.melmetro.app.fetchers.api.skapi.PushMessage;
import com.melmetro.app.util.badge.BadgeProviderFactory;
import com.melmetro.app.util.badge.IBadgeProvider;
import com.melmetro.datastore.MelmetroDataStore;

import app.gcm.GcmPreferences;

import java.util.UUID;

import androidx.core.content.ContextCompat;

import analytics.EventData;

/**
 * Handles adding a push message notification to the notification bar and
 * configuring it to launch the app with the corresponding intent event details.
 */
public class NotificationPushHandler extends PushEventHandler {

    public static final String TAG = "b";

    public static final String NOTIFICATION_TAG = "skos";

    public IBadgeProvider badgeProvider;
    public MelmetroDataStore dataStore;

    /**
     * The dispatcher must be set before getContext is called, because getContext reads the context
     * through it; the badge provider is built once from the application context.
     */
    public NotificationPushHandler(final PushEventDispatcher dispatcher, MelmetroDataStore dataStore) {
        super();
        setDispatcher(dispatcher);
        this.badgeProvider = new BadgeProviderFactory(getContext().getApplicationContext()).getProvider();
        this.dataStore = dataStore;
    }

    @Override
    public boolean accepts(final PushMessage pushMessage) {
        // A message without body text is passed over with Continue, so the chain moves on to the
        // next handler.
        if (pushMessage.message == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Progress process(final PushMessage pushMessage) {

        final long timeNow = System.currentTimeMillis();
        final NotificationManager manager = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final int icon = R.drawable.ic_stat_notify;
        final String tickerText = pushMessage.tickerText;
        final Notification notification = new NotificationCompat.Builder(getContext(), "melmetro_notif_channel_main")
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setWhen(timeNow)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .build();

        // Create the notification RemoteView
        final RemoteViews contentView = new RemoteViews(getContext().getPackageName(), R.layout.badging_row);
        contentView.setTextViewText(R.id.subtext, pushMessage.message);

        // A missing title falls back to the app name only in the custom row; the O and later
        // builder passes the raw title, which may be null.
        String title = pushMessage.title;
        if (title == null) {
            contentView.setTextViewText(R.id.text, getContext().getString(R.string.app_name));
        } else {
            contentView.setTextViewText(R.id.text, title);
        }

        boolean shouldShowNotification = true;

        // Configure notification to display/update badge count
        String androidAppBadgeValue = pushMessage.androidBadgeValue;
        if (androidAppBadgeValue != null) {
            contentView.setTextViewText(R.id.badge_value, androidAppBadgeValue);
            contentView.setViewVisibility(R.id.badge_value, View.VISIBLE);
            if (badgeProvider.isSupported()) {

                // Update the app badge when the display type asks for it; type 0 shows only the badge.
                Integer androidBadgeDisplayType = pushMessage.androidBadgeDisplayType;
                // Display type null or 2 leaves the launcher badge alone while the row still shows
                // the badge text; other types set the launcher count. For example, value "5" with
                // type 1 sets the badge to 5 and still shows the notification. A value that is not
                // an integer makes parseInt throw, which the base handle turns into Fail.
                if (androidBadgeDisplayType != null && androidBadgeDisplayType != 2) {
                    badgeProvider.setBadgeCount(Integer.parseInt(pushMessage.androidBadgeValue));
                    shouldShowNotification = (pushMessage.androidBadgeDisplayType != 0);
                }
            }
        }

        GcmPreferences gcmPreferences = new GcmPreferences(getContext(), dataStore);

        Log.v(TAG, "The unpushed push message is " + pushMessage);
        String lastPushMessageString = pushMessage.toString();
        // The message is saved before the early return, so badge-only pushes are still recorded as
        // the last message.
        gcmPreferences.saveLastMessage(lastPushMessageString);

        if (!shouldShowNotification) {
            return Progress.Continue;
        }

        // The custom row and the Notification built above are used only below O; from O on a
        // separate builder is posted without them.
        notification.contentView = contentView;

        // Create the notification intent for launching the app on notification click
        final Intent notificationIntent = new Intent(getContext(), SplashActivity.class);
        // These flags clear any existing task so the splash screen starts fresh, and the extras
        // mark the launch as coming from a push and carry the message's string form.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.putExtra("fromPns", true);
        notificationIntent.putExtra("pnsPushMessage", lastPushMessageString);

        int requestCode;
        int flags;
        String pushMsgId = pushMessage.pushMessageId;
        // A push id gives a stable request code, so a repeat of the same id updates the same
        // PendingIntent and, below O, replaces the same tagged notification; without an id a
        // random UUID hash keeps each one distinct.
        if (pushMsgId != null) {
            requestCode = pushMsgId.hashCode();
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            requestCode = UUID.randomUUID().hashCode();
            flags = 0;
        }

        flags |= PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), requestCode, notificationIntent, flags);

        // Below O, sound and vibration are set directly on the Notification; sound is skipped
        // whenever the message carries a badge value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

            if (gcmPreferences.isSoundEnabled() && pushMessage.androidBadgeValue == null) {
                notification.audioStreamType = AudioManager.STREAM_MUSIC;
                notification.sound = Uri.parse("android.resource://com.melmetro.app/2131886094");
            }

            if (gcmPreferences.isVibrateEnabled()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any channel still registered under the older ids is deleted before posting on the
            // main channel.
            NotificationChannel oldNotificationChannelToRemove = manager.getNotificationChannel(GCMConstants.CHANNEL_NAME);
            if (oldNotificationChannelToRemove != null) {
                // For backwards compatibility, remove old push channel if it exists
                manager.deleteNotificationChannel(GCMConstants.CHANNEL_NAME);
            }
            NotificationChannel oldAppBoyChannelToRemove = manager.getNotificationChannel("com_appboy_default_notification_channel");
            if (oldAppBoyChannelToRemove != null) {
                // For backwards compatibility, remove old appboy channel if it exists
                manager.deleteNotificationChannel("com_appboy_default_notification_channel");
            }
            // setDefaults(-1) equals DEFAULT_ALL, turning on default sound, vibration and lights;
            // the calls below may replace the sound or drop vibration.
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getContext(), "melmetro_notif_channel_main")
                    .setSmallIcon(icon)
                    .setColor(ContextCompat.getColor(getContext(), R.color.melmetroBlue))
                    .setContentTitle(pushMessage.title)
                    .setTicker(pushMessage.tickerText)
                    .setContentText(pushMessage.message)
                    .setDefaults(-1)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            if (gcmPreferences.isSoundEnabled() && pushMessage.androidBadgeValue == null) {
                notifBuilder.setSound(Uri.parse("android.resource://com.melmetro.app/2131886094"), AudioManager.STREAM_MUSIC);
            }

            // Clearing only the vibrate bit keeps the other defaults when vibration is turned off
            // in preferences.
            if (!gcmPreferences.isVibrateEnabled()) {
                notifBuilder.setDefaults(Notification.DEFAULT_ALL & ~Notification.DEFAULT_VIBRATE);
            }

            // From O on the id is always 3 with no tag, so each new push replaces the previous
            // one; below O the tag and request code keep them apart.
            manager.notify(3, notifBuilder.build());
        } else {
            manager.notify(NOTIFICATION_TAG, requestCode, notification);
        }

        // One analytics event is written to the disk log per shown notification; badge-only
        // messages returned earlier and are not logged.
        EventData eventData = new EventData(20010);
        eventData.setNotificationType(2);
        SKDiskLogger.log(eventData.values, getContext(), "sklogs");
        return Progress.Continue;
    }

}
