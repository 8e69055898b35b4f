package com.melmetro.app.geofencing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.melmetro.app.application.SKApp;

/**
 * Handles the entries into the geofences that GeofenceManager sets (through SKLocationManager and
 * GeofenceBroadcastReceiver): the manager matches the last location against its stored fences and
 * sends the near-store message.
 */
public class GeofenceIntentService extends SafeJobIntentService {
	private static final int JOB_ID = 101;

	public static void enqueueWork(Context context, Intent workIntent) {
		JobIntentService.enqueueWork(context, GeofenceIntentService.class, JOB_ID, workIntent);
	}

	@Override
	public void onHandleWork(@NonNull Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		SKApp app = SKApp.instance;
		if (geofencingEvent != null && !geofencingEvent.hasError()
				&& geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER
				&& app != null && app.geofenceManager != null) {
			app.geofenceManager.queueLoadGeofencesAndSendMessageTask();
		}
	}
}
