/*
 * Receives a broadcast and, on API level 18 or later, starts BLESensorService while holding a wake
 * lock, which the service must release when done.
 */
package com.melmetro.sdk.sensor.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

/**
 * Utility class which starts a service after recurring alarm set in {@link BLESensorAlarm}
 */
public class BLEScanBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "BeaconScanTimer";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "timer");
        // Below level 18 the broadcast is only logged and no service starts.
        if (Build.VERSION.SDK_INT >= 18) {
            Intent serviceIntent = new Intent(context, BLESensorService.class);
            startWakefulService(context, serviceIntent);
        }
    }
}
