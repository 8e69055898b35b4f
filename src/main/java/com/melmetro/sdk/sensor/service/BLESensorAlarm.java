package com.melmetro.sdk.sensor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melmetro.app.application.AppStatusManager;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.core.ServerFlags;

/**
 * The method invoked at recurring times (set up by this utility class) is
 * {@link BLEScanBroadcastReceiver#onReceive(Context, Intent)} found in the {@link BLEScanBroadcastReceiver}
 * class.
 */
public class BLESensorAlarm {

    /** Our static tag for logging. */
    private static final String TAG = BLESensorAlarm.class.getSimpleName();

    /** The application {@link Context}. */
    private final Context context;

    /** ALarm manager system service. */
    private final AlarmManager alarmManager;

    /** {@link AppStatusManager}. */
    private final AppStatusManager appStatusManager;

    /** {@link ServerFlags}. */
    private final ServerFlags serverFlags;

    /**
     * Instantiates a BLE utility to start or stop a recurring alarm.
     */
    public BLESensorAlarm(Context context,
                          AlarmManager alarmManager,
                          AppStatusManager appStatusManager,
                          ServerFlags serverFlags) {
        this.context = context;
        this.alarmManager = alarmManager;
        this.appStatusManager = appStatusManager;
        this.serverFlags = serverFlags;
    }

    /**
     * Starts the beacon service recurring jobs and service setup tasks.
     */
    public void startBleSensorAlarm() {
        // FLAG_NO_CREATE returns null when no matching broadcast is registered, which is how an
        // already running alarm is detected.
        final PendingIntent pendingIntent = pendingIntent(false);

        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Starting scanning", TAG);

        // Interval is read once at start; a later foreground or background switch does not change
        // it until the alarm is stopped and started again.
        int interval = appStatusManager.isAppInForeground() ?
                serverFlags.getServerFlags().bleScanIntervalSeconds :
                serverFlags.getServerFlags().bleScanLengthIntervalBackgroundSeconds;

        // Only set alarm if no pending intent exists yet
        if (pendingIntent == null) {
            // Start the alarm now, repeating at the scan interval.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    1000 * interval, pendingIntent(true));
        } else {
            // A second start keeps the existing alarm and its original interval rather than
            // replacing it.
            Logger.getInstance().w(Area.PRESENCE.getValue(), "%1$s Trying to start another sensor alarm",
                    TAG);
        }
    }

    /**
     * Stops the beacon service recurring jobs.
     */
    public void stopBleSensorAlarm() {

        // Only cancel alarm if pendingIntent object is not null
        final PendingIntent pendingIntent = pendingIntent(true);
        // Looked up with create set to true, so this is normally non-null and the cancel runs even
        // when no alarm was set.
        if (pendingIntent != null) {

            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Stopping scanning", TAG);

            // TODO consider calling Context.startService() with Intent that is recognized as a
            // stop request intent so that the service can handle clean up.
            // 1) Cancel the recurring alarm if it hasn't already been canceled.
            alarmManager.cancel(pendingIntent);
            // 2) Clean out the alarm.
            pendingIntent.cancel();
        }
    }

    /**
     * Builds the proper pending intent to launch or cancel a scan launcher.
     *
     * @param create {@code true} if the pending intent should be created if it does
     * not exist; {@code false} if it should be null when it does not exist
     * @return the scan launcher's pending intent
     */
    private PendingIntent pendingIntent(boolean create) {
        final Intent startScan = new Intent(context, BLEScanBroadcastReceiver.class);
        // Request code 0 and the same component intent make every call resolve to one shared
        // PendingIntent, so start and stop always address the same alarm.
        return PendingIntent.getBroadcast(context, 0, startScan, create ?
                PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE);
    }

}
