package com.melmetro.app.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that handles geofence intents asynchronously using GeofenceIntentService.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is handed to background work so onReceive returns quickly.
        GeofenceIntentService.enqueueWork(context, intent);
    }

}
