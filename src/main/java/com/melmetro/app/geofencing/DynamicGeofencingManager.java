/*
 * Keeps a cached set of server-provided geofences near the user and persists it to an app-private
 * file so later runs can reload it. maybeUpdateGeofences asks shouldTryUpdate whether to send a
 * request, and completedResponse passes a successful response to StoreGeofencesTask. That task
 * writes the response to the file and only then installs it on the main thread through
 * setGeofences. nearbyFences and getSchedule read the in-memory fences, and the first call to
 * either one starts a single background load from the file, so both return null until that load or
 * a fetch finishes. File reads and writes lock on the manager, and most steps also record a
 * persistent client log event.
 */
package com.melmetro.app.geofencing;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.GeofencingDynamicRequest;
import com.melmetro.app.fetchers.api.skapi.GeofencingDynamicResponse;
import com.melmetro.app.fetchers.api.skapi.GeofencingSchedule;
import com.melmetro.app.fetchers.api.skapi.NearbyLocationInfo;

/**
 * Interface for using dynamic geofencing.
 * 
 * All interaction is initiated by the caller; this class is passive and responds to calls
 * from the user.
 * 
 */
public class DynamicGeofencingManager implements IAPICallback {

	/**
	 * File in the app's private storage that holds the last stored response as JSON; reset deletes
	 * it.
	 */
	private static final String STORED_GEOFENCES_FILE_NAME = "geofences.json";
	private static final long MS_PER_MINUTE = 60 * 1000;
	
	private Context context;
	private ClientFlagsManager clientFlagsManager;
	private SKLogger logger;
	private APIManager apiManager;
	private GeofencingUserData geofencingUserData;
	/**
	 * Current in-memory fences; assigned only by setGeofences (after a load or store task
	 * finishes) and cleared by reset.
	 */
	private GeofencingDynamicResponse geofences;
	
	/**
	 * Time and location of the last successful request, seeded from persisted user data; null
	 * means no successful update is known, which makes shouldTryUpdate request one.
	 */
	private GeofencingUserData.DynamicUpdateInfo lastUpdate;
	/**
	 * Time of the last attempt whatever its outcome; starting at 0 means the first call always
	 * clears the anti-churn interval.
	 */
	private long lastUpdateAttemptedAt;
	/**
	 * The outstanding request; completedResponse compares by identity against it to ignore
	 * unrelated responses.
	 */
	private GeofencingDynamicRequest geofencingDynamicRequest;
	
	/**
	 * True while a request is outstanding, allowing only one at a time.
	 */
	private final AtomicBoolean isProcessingServerRequest;
	/**
	 * Set until the first read through nearbyFences or getSchedule, so the stored file is loaded
	 * at most once per instance.
	 */
	private final AtomicBoolean needInitialLoad;

	public DynamicGeofencingManager(Context context,
			                                             GeofencingUserData geofencingUserData,
			                                             SKLogger logger,
			                                             ClientFlagsManager clientFlagsManager,
			                                             APIManager apiManager)
	{
		this.context = context;
		this.geofencingUserData = geofencingUserData;
		this.logger = logger;
		this.clientFlagsManager = clientFlagsManager;
		this.apiManager = apiManager;
		
		lastUpdate = geofencingUserData.getLastDynamicGeofencesUpdateInfo();
		lastUpdateAttemptedAt = 0L;
		isProcessingServerRequest = new AtomicBoolean(false);
		needInitialLoad = new AtomicBoolean(true);
	}
	
	/**
	 * The compareAndSet claims the in-flight slot before the request is built, so a second caller
	 * during a fetch logs a failure instead of sending a duplicate; shouldTryUpdate has already
	 * rejected a null location before loc is dereferenced.
	 */
	public void maybeUpdateGeofences(Location loc) {
		long now = System.currentTimeMillis();
		if (shouldTryUpdate(now, loc)) {
			if (isProcessingServerRequest.compareAndSet(false,  true)) {
				lastUpdateAttemptedAt = now;
				
				geofencingDynamicRequest = new GeofencingDynamicRequest();
				geofencingDynamicRequest.latitude = loc.getLatitude();
				geofencingDynamicRequest.longitude = loc.getLongitude();
				geofencingDynamicRequest.accuracy = (double) loc.getAccuracy();
				
				apiManager.fetch(geofencingDynamicRequest, this);
				logGeofencingDynamicRequestSent(geofencingDynamicRequest);
			} else {
				Log.e(DynamicGeofencingManager.class.getName(), "Aborting update; server request already in progress!");
				logGeofencingFailure(14);
			}
		}
	}
	
	/**
	 * A fence matches when the distance from the user to its center minus its radius is at most
	 * searchRadius, with a negative searchRadius treated as 0; e.g. a user 250 m from the center
	 * of a 100 m fence with searchRadius 200 gives 150 <= 200, so it is included. Returns null,
	 * not an empty list, when no fences are loaded.
	 */
	public List<NearbyLocationInfo> nearbyFences(Location userLocation, float searchRadius) {
	
		List<NearbyLocationInfo> results = null;

		if (needInitialLoad.compareAndSet(true, false)) {
			new LoadGeofencesTask().execute();
		}
		
		if (geofences != null && geofences.nearbyLocationInfoList != null) {
			results = new ArrayList<NearbyLocationInfo>();
			for (NearbyLocationInfo nearbyLoc : geofences.nearbyLocationInfoList) {
				Float distToCenter = userDistanceTo(userLocation, nearbyLoc);
				// Fences whose coordinates are missing get a null distance and are skipped.
				if (distToCenter != null) {
					// The client-flag radius is the default for fences without their own radius;
					// both values are truncated to whole metres by intValue.
					float fenceRadius = clientFlagsManager.clientFlags.geofencingRadiusSmall.intValue();
					if (nearbyLoc.fencingRadius != null) {
						fenceRadius = nearbyLoc.fencingRadius.intValue();
					}
					if (distToCenter - fenceRadius <= Math.max(searchRadius, 0.0)) {
						results.add(nearbyLoc);
					}
				}
			}
			Log.d(DynamicGeofencingManager.class.getName(), 
					 			results.size() + " result(s) in radius " + searchRadius + " for location " + userLocation);
		} else {
			Log.e(DynamicGeofencingManager.class.getName(), "No fences loaded!");
		}
		
		return results;
	}
	
	/**
	 * Returns the schedule from the in-memory response, or null if nothing is loaded yet or the
	 * response had no schedule.
	 */
	public GeofencingSchedule getSchedule() {
		GeofencingSchedule schedule = null;
		
		if (needInitialLoad.compareAndSet(true, false)) {
			new LoadGeofencesTask().execute();
		}
		
		if (geofences != null && geofences.geofencingSchedule != null) {
			schedule = geofences.geofencingSchedule;
		} else {
			Log.e(DynamicGeofencingManager.class.getName(), "No fences loaded!");
		}
		
		return schedule;
	}
	
	//
	// API fetching
	//
	
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
	}

	/**
	 * On success, the update is recorded at once with the request's coordinates, while installing
	 * the fences waits for the file write. The in-flight flag and request are cleared on failure
	 * too, so the next attempt only waits for the anti-churn interval.
	 */
	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		if (request == geofencingDynamicRequest) {
			if (response.success && response.responseData != null) {
				GeofencingDynamicResponse geofencingDynamicResponse = (GeofencingDynamicResponse)response.responseData;
				if (geofencingDynamicResponse.nearbyLocationInfoList != null) {
					int items = geofencingDynamicResponse.nearbyLocationInfoList.size();
					Log.d(DynamicGeofencingManager.class.getName(), "Got "+items+" dynamic fences from server.");
				}
				new StoreGeofencesTask().execute(geofencingDynamicResponse);		// we'll call setGeofences() on success
				recordSuccessfulUpdate(geofencingDynamicRequest.latitude, geofencingDynamicRequest.longitude);
				logGeofencingDynamicResponseReceived(geofencingDynamicResponse);
			}
			isProcessingServerRequest.set(false);
			geofencingDynamicRequest = null;
		}
	}
	
	//
	// API responses/updates
	//
	
	private void setGeofences(GeofencingDynamicResponse fences) {
		// Runs on the main thread from a task's onPostExecute, replacing the whole set rather than
		// merging.
		geofences = fences;
		logGeofencesMonitored(fences);
	}
	
	/**
	 * Persisting the info lets the constructor restore lastUpdate after a restart, so the movement
	 * and time test continues across runs.
	 */
	private void recordSuccessfulUpdate(double latitude, double longitude) {
		
		long now = System.currentTimeMillis();
		lastUpdate = new GeofencingUserData.DynamicUpdateInfo(now, LocationNotifier.locationFromCoordinates(latitude, longitude));
		
		geofencingUserData.setLastDynamicGeofencesUpdateInfo(lastUpdate);
	}
	
	//
	// Decision logic
	//
	
	private boolean shouldTryUpdate(long now, Location loc) {
		boolean result = false;
		
		// The flag is in minutes, e.g. 5 gives 300000 ms.
		final double minAttemptIntervalMs = MS_PER_MINUTE * clientFlagsManager.clientFlags.geofencingDynamicUpdateMinimumAttemptIntervalMinutes;
		if (now - lastUpdateAttemptedAt < minAttemptIntervalMs) {
			// anti-churn
			Log.i(DynamicGeofencingManager.class.getName(), "Anti-churn; skipping update due to recent attempt");
		} else if (loc == null) {
			Log.i(DynamicGeofencingManager.class.getName(), "Skipping update; null location.");
		} else if (lastUpdate == null) {
			Log.i(DynamicGeofencingManager.class.getName(), "No info on successful updates; will attempt update.");
			result = true;
			logDynamicUpdateStatus(1, loc);
		} else if (loc.hasAccuracy() && loc.getAccuracy() > clientFlagsManager.clientFlags.geofencingDynamicUpdateMinimumLocationAccuracy.intValue()) {
			Log.i(DynamicGeofencingManager.class.getName(), "Skipping update; location too inaccurate.");
			logDynamicUpdateStatus(5, loc);
		} else {
			// Significance is hours since the last success times kilometres moved; e.g. 1.5 hours
			// and 4 km give 6.0, which triggers with a threshold of 5. Staying in place gives 0,
			// so elapsed time alone never triggers an update.
			final float kmsMoved = (loc.distanceTo(lastUpdate.requestLocation) / 1000.0f);
			// Milliseconds divided by 3600000 give hours, e.g. 5400000 ms is 1.5 hours.
			final float hoursElapsed = ((now - lastUpdate.requestTime) / (float)(MS_PER_MINUTE * 60));
			final double threshold = clientFlagsManager.clientFlags.geofencingDynamicUpdateLocationChangeSignficanceMetric;
			result = (hoursElapsed * kmsMoved > threshold);
			Log.i(DynamicGeofencingManager.class.getName(), String.format("Since update: %.2f hours; moved %.2fkm; update: %b", hoursElapsed, kmsMoved, result));
			if (result) {
				logDynamicUpdateStatus(2, loc);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns an empty list when the response has no fences; ids are added as they are, nulls
	 * included.
	 */
	private ArrayList<String> extractGeofencingIds(GeofencingDynamicResponse fences) {
		ArrayList<String> geofencingIds = new ArrayList<String>();
		
		if (fences.nearbyLocationInfoList != null) {
			for (NearbyLocationInfo info : fences.nearbyLocationInfoList) {
				geofencingIds.add(info.geofencingStateId);
			}
		}
		
		return geofencingIds;
	}
	
	//
	// Client logging
	//
	
	private void logGeofencingDynamicRequestSent(GeofencingDynamicRequest request) {
		Log.d(DynamicGeofencingManager.class.getName(), "Sent request " + request + " to server.");
		
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		record.eventType = 4021;
		record.lat = request.latitude;
		record.lng = request.longitude;
		record.accuracy = request.accuracy;
		
		logger.logPersistentEvent(record);
	}
	
	private void logGeofencingDynamicResponseReceived(GeofencingDynamicResponse response) {
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		
		record.eventType = 4022;
		record.geofencingIds = extractGeofencingIds(response);
		
		logger.logPersistentEvent(record);
	}
	
	/**
	 * Count and value are set to -1 because only the reason code is supplied.
	 */
	private void logGeofencingFailure(int failureReason) {
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		
		record.eventType = 4018;
		record.geofencingFailureReason = failureReason;
		record.geofencingFailureCount = -1;
		record.geofencingFailureValue = -1;
		
		logger.logPersistentEvent(record);
	}
	
	private void logGeofencesMonitored(GeofencingDynamicResponse fences) {
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		
		record.eventType = 4025;
		record.geofencingIds = extractGeofencingIds(fences);
		
		logger.logPersistentEvent(record);		
	}
	
	/**
	 * Location is optional and is null for the file load and store outcomes; accuracy is added
	 * only when the fix has one.
	 */
	private void logDynamicUpdateStatus(int statusCode, Location location) {
		SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
		
		record.eventType = 4026;
		record.geofencingDynamicUpdateStatusCode = statusCode;
		if (location != null) {
			// optionally provide location data
			record.lat = location.getLatitude();
			record.lng = location.getLongitude();
			if (location.hasAccuracy()) {
				record.accuracy = (double) location.getAccuracy();
			}
		}
		
		logger.logPersistentEvent(record);
	}
	
	//
	// Utility methods
	//
	
	public static Float userDistanceTo(Location userLocation, NearbyLocationInfo nearbyLoc) {
		Float f = null;
		
		if (userLocation == null || nearbyLoc == null || nearbyLoc.latitude == null || nearbyLoc.longitude == null) {
			Log.e(DynamicGeofencingManager.class.getName(), "Got bad Location/NearbyLocationInfo " + userLocation + " | " + nearbyLoc);
		} else {
			Location nearbyLocAsLocation = LocationNotifier.locationFromCoordinates(nearbyLoc.latitude, nearbyLoc.longitude);
			f = userLocation.distanceTo(nearbyLocAsLocation);
		}
		
		return f;
	}
	
	//
	// Delete all state.
	//
	
	public void reset() {
		Log.i(DynamicGeofencingManager.class.getName(), "Clearing dynamic geofencing state");
		geofencingUserData.clearLastDynamicGeofencesUpdateInfo();
		lastUpdate = null;
		lastUpdateAttemptedAt = 0;
		geofences = null;
		context.deleteFile(STORED_GEOFENCES_FILE_NAME);
	}
	
	//
	// Store/load results to/from file, for subsequent runs.
	//
	
	private class LoadGeofencesTask extends AsyncTask<Void, Void, GeofencingDynamicResponse> {

		/**
		 * Reads the whole file while holding the manager's lock so it cannot interleave with
		 * StoreGeofencesTask's write, then parses outside the lock. Line breaks are dropped when
		 * joining lines, which JSON does not need. A missing file, a read error or bad JSON
		 * returns null.
		 */
		@Override
		protected GeofencingDynamicResponse doInBackground(Void... params) {
			final StringBuilder builder = new StringBuilder();
			
			try {
				synchronized(DynamicGeofencingManager.this) {
					final FileInputStream fis = DynamicGeofencingManager.this.context.openFileInput(STORED_GEOFENCES_FILE_NAME);
					final BufferedReader in = new BufferedReader(new InputStreamReader(fis));
					try {
						String line;
						while ((line = in.readLine()) != null) builder.append(line);
					} finally {
						in.close();
					}
				}
				final JSONObject jsonObj = new JSONObject(builder.toString());
	            return (GeofencingDynamicResponse)DynamicGeofencingManager.this.apiManager.fromJSON(jsonObj, GeofencingDynamicResponse.class); 
			} catch (final FileNotFoundException e) {
				Log.e(DynamicGeofencingManager.class.getName(), "Failed to open stored geofences.");
			} catch (final IOException e) {
				Log.e(DynamicGeofencingManager.class.getName(), "Failed to read stored geofences.");
			} catch (final JSONException e) {
				Log.e(DynamicGeofencingManager.class.getName(), "Failed to decode stored geofences.");
			}
			
			return null;		
		}

		/**
		 * On the main thread, a null result leaves the current fences unchanged and logs a status
		 * record.
		 */
		@Override
		protected void onPostExecute(GeofencingDynamicResponse fences) {
			if (fences != null) {
				DynamicGeofencingManager.this.setGeofences(fences);
			} else {
				DynamicGeofencingManager.this.logDynamicUpdateStatus(4, null);
			}
		}
	}
	
	/**
	 * Serializes the response before taking the lock, then overwrites the file in private mode.
	 * Any open or write error turns the result into null.
	 */
	private class StoreGeofencesTask extends AsyncTask<GeofencingDynamicResponse, Void, GeofencingDynamicResponse> {
		
		@Override
		protected GeofencingDynamicResponse doInBackground(GeofencingDynamicResponse... params) {
			GeofencingDynamicResponse resp = null;
			if (params.length != 1) {
				Log.e(DynamicGeofencingManager.class.getName(), "StoreGeofencesTask should be called with exactly one parameter!");
			} else {
				resp = params[0];
				final JSONObject json = DynamicGeofencingManager.this.apiManager.toJSON(resp);
				
				synchronized(DynamicGeofencingManager.this) {
					try {
						Log.d(DynamicGeofencingManager.class.getName(), "Writing to: " + DynamicGeofencingManager.this.context.getFilesDir().getAbsolutePath());
						final FileOutputStream fos = DynamicGeofencingManager.this.context.openFileOutput(STORED_GEOFENCES_FILE_NAME, Context.MODE_PRIVATE);
						try {
							// Encodes with the platform default charset, the same one the load
							// task's InputStreamReader decodes with.
							fos.write(json.toString().getBytes());
						} finally {
							fos.close();
						}
					} catch (final FileNotFoundException e) {
						Log.e(DynamicGeofencingManager.class.getName(), "Failed to open stored geofences for writing.");
						resp = null;
					} catch (final IOException e) {
						Log.e(DynamicGeofencingManager.class.getName(), "Failed to write stored geofences.");
						resp = null;
					}
				}
			}
			
			return resp;
		}
		
		/**
		 * Fences are installed only after a successful write, so memory and file agree. On
		 * failure, the previous fences stay in use.
		 */
		@Override
		protected void onPostExecute(GeofencingDynamicResponse fences) {
			if (fences != null) {
				DynamicGeofencingManager.this.setGeofences(fences);
			} else {
				DynamicGeofencingManager.this.logDynamicUpdateStatus(3, null);
			}
		}
	}
}
