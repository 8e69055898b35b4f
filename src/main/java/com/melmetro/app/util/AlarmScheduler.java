/*
 * Schedules and cancels one-shot local notification alarms with AlarmManager. Each alarm is a
 * broadcast to AlarmReceiver whose extras carry the notification text and whose data URI
 * "alarm:<id>" identifies it. The overloads differ only in which optional fields they pass as
 * null, and all end in scheduleAlarmAt, which refuses an id it already holds. Scheduled
 * PendingIntents are remembered by id in memory so they can be cancelled, and cancelAlarm rebuilds
 * the intent from the id when this instance's map does not hold it.
 */
package com.melmetro.app.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

public class AlarmScheduler {

    // A single request code for all alarms; the "alarm:" data URI tells them apart.
    public static final int REQUEST_CODE = 0;

    public final Context context;
    /**
     * This map is in memory only: ids scheduled by another instance or before a restart are
     * absent, so hasAlarm, cancelAll and cancelAllWithPrefix do not see them.
     */
    public final HashMap<String, PendingIntent> pendingIntents;

    public AlarmScheduler(Context context) {
        this.context = context;
        pendingIntents = new HashMap<String, PendingIntent>();
    }

    public void cancelAlarm(String alarmId) {
        PendingIntent pendingIntent = pendingIntents.remove(alarmId);
        if (pendingIntent != null) {
            // If it's in pending intents we can cancel it directly.
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        } else {
            // If it's not in pending intents, rebuild a matching intent from alarmId and cancel that.
            Intent alarm = new Intent(context, AlarmReceiver.class);
            // Android matches PendingIntents by component, data and action but not by extras, so
            // this extra-free intent with the same data URI and request code matches the scheduled
            // one.
            alarm.setData(Uri.parse("alarm:" + alarmId));
            alarm.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            pendingIntent =
                    PendingIntent.getBroadcast(
                            context,
                            REQUEST_CODE,
                            alarm,
                            PendingIntent.FLAG_IMMUTABLE);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            manager.cancel(pendingIntent);
        }

        // Stop the android notification from showing.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // AlarmReceiver posts with the alarm id as tag and 0 as id, so this call also removes a
        // notification that is already on screen.
        notificationManager.cancel(alarmId, 0);
    }

    public void cancelAll() {
        // The ids are copied to an array first, because cancelAlarm removes each one from the map
        // during the loop.
        String[] alarmIds = pendingIntents.keySet().toArray(new String[0]);
        for (String alarmId : alarmIds) {
            cancelAlarm(alarmId);
        }
    }

    public void cancelAllWithPrefix(String prefix) {
        Set<String> alarmIdSet = pendingIntents.keySet();
        String[] alarmIds = alarmIdSet.toArray(new String[alarmIdSet.size()]);
        for (String alarmId : alarmIds) {
            // Example: prefix "promo_" cancels "promo_1" and "promo_2" but leaves "daily".
            if (alarmId.startsWith(prefix)) {
                cancelAlarm(alarmId);
            }
        }
    }

    public boolean hasAlarm(String alarmId) {
        return pendingIntents.get(alarmId) != null;
    }

    public boolean scheduleAlarm(
            String alarmId, int minutesInFuture, String title, String message, int alarmType) {
        return scheduleAlarmWithUrl(alarmId, minutesInFuture, title, message, null, null, alarmType);
    }

    public boolean scheduleAlarmWithToast(
            String alarmId,
            int minutesInFuture,
            String title,
            String message,
            String toastMessage,
            int alarmType) {
        return scheduleAlarmWithUrl(
                alarmId, minutesInFuture, title, message, null, toastMessage, alarmType);
    }

    public boolean scheduleAlarmWithUrl(
            String alarmId,
            int minutesInFuture,
            String title,
            String stausMessage,
            String skUrl,
            String toastMessage,
            int alarmType) {
        // Passes null as the long message; AlarmReceiver then reuses the short message for it.
        return scheduleAlarmInMinutes(
                alarmId,
                minutesInFuture,
                title,
                stausMessage,
                null,
                skUrl,
                toastMessage,
                alarmType);
    }

    public boolean scheduleAlarmInMinutes(
            String alarmId,
            int minutesInFuture,
            String title,
            String stausMessageShort,
            String stausMessageLong,
            String skUrl,
            String toastMessage,
            int alarmType) {
        Calendar calendar = Calendar.getInstance();
        // Minutes are added to the current local time; 0 or a negative value gives a time that is
        // already due.
        calendar.add(Calendar.MINUTE, minutesInFuture);
        long triggerTime = calendar.getTimeInMillis();

        return scheduleAlarmAt(alarmId, triggerTime, title, stausMessageShort, stausMessageLong,
                skUrl, toastMessage, alarmType);
    }

    public boolean scheduleAlarmAt(String alarmId, long triggerTime, String title,
            String stausMessageShort, String stausMessageLong, String skUrl, String toastMessage,
            int alarmType) {
        // An alarm with this id is already scheduled.
        if (pendingIntents.get(alarmId) != null) {
            // An existing id is not replaced, so to change an alarm the caller must cancel it
            // first.
            return false;
        }

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(AlarmReceiver.TITLE, title);
        alarmIntent.putExtra(AlarmReceiver.STATUS_MESSAGE, stausMessageShort);
        alarmIntent.putExtra(AlarmReceiver.STATUS_LONG_MESSAGE, stausMessageLong);
        alarmIntent.putExtra(AlarmReceiver.SK_URL, skUrl);
        alarmIntent.putExtra(AlarmReceiver.TOAST_MESSAGE, toastMessage);
        alarmIntent.putExtra(AlarmReceiver.ALARM_TYPE, alarmType);
        alarmIntent.setData(Uri.parse("alarm:" + alarmId));
        alarmIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already exists,
        // so the newest text is the one delivered.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                        PendingIntent.FLAG_IMMUTABLE);

        setAlarm(triggerTime, pendingIntent);

        // Store it in the pending notification so we can cancel the alarm later if that happens.
        pendingIntents.put(alarmId, pendingIntent);
        return true;
    }

    // Schedules the alarm with Android, exact where allowed.
    public final void setAlarm(long triggerTime, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // From Android S, exact alarms need permission; without it the alarm falls back to an
            // inexact set, which the system may deliver later than triggerTime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (am.canScheduleExactAlarms()) {
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerTime,
                            pendingIntent);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                }
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerTime,
                        pendingIntent);
            }
        }
    }
}
