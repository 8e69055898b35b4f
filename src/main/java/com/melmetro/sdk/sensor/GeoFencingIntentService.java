/*
 * Handles geofence broadcast intents as JobIntentService work: each intent is decoded with
 * GeofencingEvent, and either its error or every triggering fence's transition is forwarded to the
 * GeoFenceSensorImplementation singleton. When the singleton was never initialized, events are
 * only logged. Handling always runs off the main thread, and exceptions are logged instead of
 * propagated. Each logging helper falls back to android Log if LoggerManager throws.
 */
package com.melmetro.sdk.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeoFencingIntentService extends SafeJobIntentService {
	private static final String TAG = "GeoFencingIntentService";
	/**
	 * JobIntentService expects one fixed job id per service class, so every enqueued intent uses
	 * this value.
	 */
	private static final int JOB_ID = 100;
	/**
	 * One thread, so work handed off from the main thread is processed in order.
	 */
	private final Executor workExecutor = Executors.newSingleThreadExecutor();
	private static final String NULL_GEO_SENSOR_MESSAGE = "GeoFenceSensorImplementation not initialized. Cannot notify listeners";

	public static void enqueueWork(Context context, Intent workIntent) {
		JobIntentService.enqueueWork(context, GeoFencingIntentService.class, JOB_ID,  workIntent);
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			GeoFenceSensorImplementation geoFenceSensorImplementation = null;
			try {
				// getInstance throws IllegalStateException before initialize(); the catch leaves
				// the reference null.
				geoFenceSensorImplementation = GeoFenceSensorImplementation.getInstance();
			} catch (IllegalStateException exc) {
				// not a problem since the next thing we do is test to see if this was null and then handle that on it's own.
			}
			GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
			// An error event carries no fences, so its code is passed on as a sensor error and
			// processing stops.
			if (geofencingEvent.hasError()) {
				logError("Error in geofence: " + geofencingEvent.getErrorCode());
				if (null == geoFenceSensorImplementation) {
					logError(NULL_GEO_SENSOR_MESSAGE);
				} else {
					geoFenceSensorImplementation.notifyListenersOfError(SensorStatusError
							.geoSensorError(geofencingEvent.getErrorCode()));
				}
				return;
			}
			List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
			// Every triggering fence is reported with the same transition code and triggering
			// location from the one event.
			for (Geofence geofence : triggeringGeofences) {
				logDebug("Geofence triggered: " + geofence.getRequestId());
				if (null == geoFenceSensorImplementation) {
					logError(NULL_GEO_SENSOR_MESSAGE);
					continue;
				}
				geoFenceSensorImplementation.notifyListenersOfGeoZone(geofence.getRequestId(),
						geofencingEvent.getGeofenceTransition(), geofencingEvent.getTriggeringLocation());
			}
		} catch (Exception e) {
			logError(e, "GeoFencingIntentService.onHandleIntent() failed");
		}
	}

	private void logDebug(String debugString) {
		try {
			LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), debugString);
		} catch (Exception ignored){
			// not noteworthy
		}
	}

	private void logError(String errorString) {
		try {
			LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), errorString);
		} catch (Exception exc) {
			Log.e(TAG, errorString);
		}
	}

	@Override
	public void onHandleWork(@NonNull final Intent intent) {
		// When called on the main thread the intent goes to the executor, and this method returns
		// before the intent is handled.
		if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
			//we are NOT on the main thread:
			handleIntent(intent);
		} else {
			workExecutor.execute(new Runnable() {
				@Override
				public void run() {
					handleIntent(intent);
				}
			});
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Exceptions from the base class are logged, and its return value is replaced by
			// START_REDELIVER_INTENT, so the system redelivers the intent if the service is
			// killed.
			super.onStartCommand(intent, flags, startId);
		} catch (Exception e) {
			logError(e, "GeoFencingIntentService.onStartCommand() failed");
		}
		return START_REDELIVER_INTENT;
	}

	private void logError(Exception error, String errorString) {
		try {
			LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), error, errorString);
		} catch (Exception exc) {
			Log.e(TAG, errorString, error);
		}
	}
}
