/*
 * Keeps a set of nearby-store geofences up to date while the app is in the background, and sends
 * at most a capped number of store notifications per day. After sessionEnded starts location
 * updates, onLocationChanged passes each accurate-enough fix that is far enough from the last
 * fetch point to fetchNewGeofences. completedResponse then caches the server response and hands it
 * to StoreAndResetGeofencesTask, which writes it to a private file and replaces the system
 * geofences. queueLoadGeofencesAndSendMessageTask matches the last known location against the
 * cached response, or against the file if nothing is cached, and runs the closest match through
 * validateAndSendMessage. Daily count, date and notified ids are kept both in fields and in
 * GeofencingUserData, and the file is only read or written while holding this manager's lock.
 */
package com.melmetro.app.geofencing;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationListener;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.debug.DebugLogManager;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.location.SKActivityRecognitionManager;
import com.melmetro.app.location.SKLocationManager;
import com.melmetro.app.util.AlarmScheduler;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.utilities.GooglePlayServicesUtility;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.melmetro.app.fetchers.api.skapi.GeofencingDynamicRequest;
import com.melmetro.app.fetchers.api.skapi.GeofencingDynamicResponse;
import com.melmetro.app.fetchers.api.skapi.NearbyLocationInfo;

// StoreAndResetGeofencesTask (async): after nearby geofences are fetched from the server,
//		stores the response (OBJ --> JSON --> file) and resets the system geofences.
// LoadGeofencesAndSendMessageTask (async): uses the last response (or the stored file),
//		finds the closest fence containing the user and sends a message.
public class GeofenceManager implements LocationListener, IAPICallback, INotificationObserver {
	/**
	 * Fixes whose reported accuracy radius is larger than this are not used to fetch geofences; a
	 * fix with no accuracy counts as 0 and always passes.
	 */
	private static final int MIN_LOCATION_ACCURACY_FOR_GEOFENCE_METERS = 200; 
	private static final int DEFAULT_GEOFENCE_RADIUS_METERS = 100;
	private static final String STORED_GEOFENCES_FILE_NAME = "melmetro_geofences.json"; 
	/**
	 * 1000 × 60 × 30 = 1,800,000 ms, so updates are requested at most every 30 minutes.
	 */
	private static final int LOCATION_UPDATE_INTERVAL_MS = 1000 * 60 * 30; 
	/**
	 * Used twice, as the minimum displacement passed to requestLocationUpdates and as the distance
	 * that onLocationChanged needs before a new fetch, so changing it affects both.
	 */
	private static final int DELTA_TO_SET_NEW_GEOFENCES_METERS = 1000; 
	private static final int TEST_LOCATION_UPDATE_INTERVAL_MS = 1000 * 20; 
	private static final int TEST_DELTA_TO_SET_NEW_GEOFENCES_METERS = 0; 
	private static final String NEARBY_STORE_AWARDS_ALARM_ID = "NEARBY_STORE_AWARDS_ALARM_ID";
	/**
	 * Also used by validateAndSendMessage to drop notifications while the activity is type 0 at
	 * this confidence or higher.
	 */
	public static final int CONFIDENCE_THRESHOLD_FOR_STOPPING_GEOFENCING = 80;
	/**
	 * Hours are compared as [MIN, MAX): 21:59 is allowed and 22:00 is not.
	 */
	private static final int GEOFENCING_MIN_HOUR = 8;
	private static final int GEOFENCING_MAX_HOUR = 22;
	// Application context
	private final Context context;  
	private final UserAccount userAccount;
	// Debugging on/off
	private boolean debugMode; 
	private DebugLogManager debugLogManager; 
	// AlarmScheduler from the manager
	private AlarmScheduler alarmScheduler; 
	// SkLocationManagerAPI calls - receive location updates, init/stop geofencing, etc. 
	private SKLocationManager skLocationManager; 
	// APIManager calls 
	private APIManager apiManager; 
	/**
	 * Non-null only while a fetch is in flight; fetchNewGeofences skips while it is set, and
	 * completedResponse matches it by identity and then clears it.
	 */
	private GeofencingDynamicRequest geofencingDynamicRequest;
	/**
	 * Null until the first successful response; while null, LoadGeofencesAndSendMessageTask falls
	 * back to the stored file.
	 */
	private GeofencingDynamicResponse lastGeofencingDynamicResponse;
	// AppPrefs calls
	private AppPreferences appPrefs;
	// AppActManager calls - foreground, background
	private AppActivityManager appActivityManager; 
	// Client flags manager
	private ClientFlagsManager clientFlagsManager; 
	// Device info stuff
	private DeviceInfo deviceInfo; 
	// Activity Recognition
	private SKActivityRecognitionManager skActivityRecognitionManager;
	// Persisted notification state
	private GeofencingUserData geofencingUserData;
	/**
	 * Ids of the locations notified on the current day; replaced by a new set on the first
	 * notification of each new day.
	 */
	private HashSet<String> geofencingStateIdsNotified;
	private int lastKnownActivity;
	private int lastKnownActivityConfidenceLevel;
	
	/**
	 * Persisted notification state is loaded here, so counting resumes correctly after the process
	 * restarts.
	 */
	public GeofenceManager(Context context, Boolean debugMode, 
			AlarmScheduler alarmScheduler, APIManager apiManager,
			AppActivityManager appActivityManager, 
			AppPreferences appPrefs, 
			ClientFlagsManager clientFlagsManager, 
			DebugLogManager debugLogManager, 
			DeviceInfo deviceInfo, 
			SKActivityRecognitionManager skActivityRecognitionManager,
			SKLocationManager skLocationManager, 
			NotificationCenter notificationCenter,
			UserAccount userAccount) {
		// Checked first because validateAndSendMessage reads the country from this account without
		// another null check.
		if(userAccount == null) throw new IllegalArgumentException("userAccount is null");
		// Only the application context is kept, because this manager outlives activities and must
		// not hold one.
		this.context = context.getApplicationContext(); 
		this.debugMode = debugMode;
		this.alarmScheduler = alarmScheduler;
		this.appActivityManager = appActivityManager;
		this.appPrefs = appPrefs;
		this.clientFlagsManager = clientFlagsManager; 
		this.debugLogManager = debugLogManager;
		this.deviceInfo = deviceInfo; 
		this.skActivityRecognitionManager = skActivityRecognitionManager;
		this.skLocationManager = skLocationManager; 
		this.apiManager = apiManager; 
		geofencingUserData = new GeofencingUserData(context);
		notificationAlarmCount = geofencingUserData.getNotificationCount();
		lastNotificationFormattedDate = geofencingUserData.getLastNotificationFormattedDate();
		geofencingStateIdsNotified = geofencingUserData.getGeofencingStateIdsNotified();
		// Location updates begin only when startGeofencing runs and shouldGeofencingBeOn allows
		// it.
		isGeofencingOn = false;
		// Unknown activity
		lastKnownActivity = 4;
		// Set this so that if there is no ActivityRecognition we default to ALWAYS sending notification.
		lastKnownActivityConfidenceLevel = 0;
		
		// get client flags related to geofencing.
		MAX_ALARMS_PER_DAY = clientFlagsManager.clientFlags.geofenceNearbyStoresPnsDailyLimit;
		
		// Register to receive "ClientFlagsUpdated" events.
		notificationCenter.addObserver(this, "ClientFlagsUpdated");
		this.userAccount = userAccount;
	}

	/**
	 * All four conditions must hold; the same check runs on every start attempt and on every
	 * client-flag update.
	 */
	public boolean shouldGeofencingBeOn() {
		return
				appActivityManager.isInBackground() // the app is in the background
				&& GooglePlayServicesUtility.isGooglePlayServicesAvailable(context)
				&& FeatureFlagHelper.isNearOrInStoreNotificationEnabled(appPrefs, clientFlagsManager)
				&& clientFlagsManager.clientFlags.geofencingUseExperimentalGeofencingAlgorithm; 
	}
	
	public void sessionStarted() {
		// Activity callbacks are stopped first, so updateActivity cannot restart geofencing while
		// the app is in the foreground.
		skActivityRecognitionManager.connectAndStopActivityCallbacks();
		geofenceLog("geofencing stop on foreground (activity)");
		stopGeofencing();
	}
	
	public void sessionEnded() {
		geofenceLog("geofencing start on background (activity)");
		// This may still do nothing if shouldGeofencingBeOn fails; activity callbacks are started
		// afterwards whenever the velocity flag is set, whether or not geofencing started.
		startGeofencing();
		if (TypeUtils.isTrue(clientFlagsManager.clientFlags.geofencingMeasureVelocity))
			skActivityRecognitionManager.connectAndStartActivityCallbacks();
	}
	
	private void startGeofencing() {
		// Makes repeated calls harmless, so the listener is never registered twice.
		if (isGeofencingOn) return;
		
		if (shouldGeofencingBeOn()) {
			geofenceLog("activity triggered geofencing start");
			isGeofencingOn = true;
			// Registers this object as the LocationListener, so fixes arrive in onLocationChanged
			// at most every 30 minutes and after about 1000 m of movement.
			skLocationManager.requestLocationUpdates(
					LOCATION_UPDATE_INTERVAL_MS, 
					// Minimum displacement in meters
					(float) DELTA_TO_SET_NEW_GEOFENCES_METERS,
					// Location priority: balanced power accuracy
					102, 
					this);
			geofenceLog("geofencing notification enabled and geofencingUseExperimentalGeofencingAlgorithm");
		} else {
			geofenceLog("geofencing notification disabled or !geofencingUseExperimentalGeofencingAlgorithm");
		}
	}
	
	private void stopGeofencing() {
		// Does nothing when already off, so it can be called from several paths without extra
		// checks.
		if (isGeofencingOn) {
			geofenceLog("activity triggered geofencing stop");
			skLocationManager.removeUpdates(this);
			isGeofencingOn = false;
		}
	}
	
	/**
	 * Receives Activity updates from the ActivityRecognitionManager.
	 * @param activityType what activity is the user engaged in now
	 * @param activityConfidenceLevel how sure are we of this activity (int between 0 and 100)
	 */
	public void updateActivity(int activityType, int activityConfidenceLevel) {
		// Stored before the switch, so validateAndSendMessage sees the latest activity even for
		// types that neither start nor stop geofencing.
		lastKnownActivity = activityType;
		lastKnownActivityConfidenceLevel = activityConfidenceLevel;
		
		switch(activityType)
		{
		// Types 0, 1 and 3 stop updates only at high confidence: 80 stops, 79 leaves geofencing
		// running.
		case 0:
		case 1:
		case 3:
			// Stop if we are confident enough. 
			if (activityConfidenceLevel >= CONFIDENCE_THRESHOLD_FOR_STOPPING_GEOFENCING) {
				stopGeofencing();
			}
			break;
		// Type 2 tries to start without a confidence check; startGeofencing still applies
		// shouldGeofencingBeOn. Any other type only updates the stored values.
		case 2:
			startGeofencing();
			break;
		}
	}
		
	
	public void fetchNewGeofences(Location location) {
		// Only one request can be in flight; a location that arrives meanwhile is dropped, not
		// queued.
		if (geofencingDynamicRequest == null ) {
			geofencingDynamicRequest = new GeofencingDynamicRequest();
			geofencingDynamicRequest.latitude = location.getLatitude();
			geofencingDynamicRequest.longitude = location.getLongitude();
			geofencingDynamicRequest.accuracy = (double) location.getAccuracy();
			apiManager.fetch(geofencingDynamicRequest,  this);
			geofenceLog("geofenceRequest: " + location.getLatitude() + "," + location.getLongitude());
		}
	}
	
	/**
	 * Checks run in order and the method returns at the first failure; the count, date and
	 * notified ids are updated and persisted before the alarm is scheduled.
	 */
	public void validateAndSendMessage(NearbyLocationInfo nearbyLocation){
		String message = nearbyLocation.message, 
				summary = nearbyLocation.summary, 
				title = nearbyLocation.title, 
				skUrl = nearbyLocation.redirectSklink;
		geofenceLog("consider message()" + summary + "/" + title + "/" + skUrl);
		// NOT GONNA NOTIFY YOU IF YOU'RE DRIVING
		if (lastKnownActivity == 0 
				&& lastKnownActivityConfidenceLevel >= GeofenceManager.CONFIDENCE_THRESHOLD_FOR_STOPPING_GEOFENCING) {
			geofenceLog("NOT GONA NOTIFY YOU WHILE DRIVING SON");
			return;
		}
		
		if (!FeatureFlagHelper.isNearOrInStoreNotificationEnabled(appPrefs, clientFlagsManager)) {
			geofenceLog("geofencing notification disabled");
			return;
		}
		
		Date currentDate = new Date(); 
		SimpleDateFormat hourOfDayDateFormat = new SimpleDateFormat("HH");
		// "HH" gives the hour 0–23 in the default time zone.
		int hourOfDay = Integer.parseInt(hourOfDayDateFormat.format(currentDate));
		// Only notify between 0800 and 2200 (24-hour time).
		if (hourOfDay < GEOFENCING_MIN_HOUR || hourOfDay >= GEOFENCING_MAX_HOUR) { 
			geofenceLog("CURRENT TIME IS NOT SHOPPING HOURS (0800-2200) SON");
			return;
		}
		
		// No notifications for German users on Sundays
		if (userAccount.getCountry() != null && userAccount.getCountry().intValue() == 58) {
			// The day of the week comes from the default time zone and locale.
			Calendar calendar = Calendar.getInstance();
			if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
				geofenceLog("NO GEO-FENCING FOR GERMAN USERS ON SUNDAY.");
				return;
			}
		}
		
		// IF THE APP IS IN THE FOREGROUND, WE ARE NOT GONNA SEND NOTIFICATION: 
		if (!appActivityManager.isInBackground()) {
			geofenceLog("APP IS ALREADY IN FOREGROUND SON");
			return; 
		}
			
			// UPDATE NOTIFICATION ALARM COUNT & ALSO UPDATE DATE, IF DATE HAS CHANGED FROM LAST ALARM SENT.
			// DATE FORMAT: ddMMyy 
			SimpleDateFormat dayGranularityDateFormat = new SimpleDateFormat("ddMMyy");
			// Dates are compared as ddMMyy strings, so any change of calendar day counts as a new
			// day.
			final String currentFormattedDate = dayGranularityDateFormat.format(currentDate); 
			// First notification of a new day resets the count and the notified locations
			if (lastNotificationFormattedDate == null || !currentFormattedDate.equals(lastNotificationFormattedDate)) {
				// Cap the number of notifications per day.
				if (0 >= MAX_ALARMS_PER_DAY) {
					geofenceLog("YOU CAPPED AT " + MAX_ALARMS_PER_DAY + " NOTIFICATIONS TODAY SON");
					return;
				}
				updateLastNotificationFormattedDate(currentFormattedDate);
				geofenceLog("FIRST NOTIFICATION OF THE DAY SON");
				// The count is set to 1 before the alarm id is built, so the first alarm of a day
				// gets the suffix "1".
				updateNotificationCount(1);
				geofencingStateIdsNotified = new HashSet<String>();
				geofencingStateIdsNotified.add(nearbyLocation.geofencingStateId);
				geofencingUserData.setGeofencingStateIdsNotified(geofencingStateIdsNotified);
				
			} else {		
				// Cap the number of notifications per day.
				if (notificationAlarmCount >= MAX_ALARMS_PER_DAY) { 
					geofenceLog("YOU CAPPED AT " + MAX_ALARMS_PER_DAY + " NOTIFICATIONS TODAY SON");
					return;
				}
				// If the user was already notified about this location today,
				// dont re-notify them.
				if (geofencingStateIdsNotified.contains(nearbyLocation.geofencingStateId)) {
					geofenceLog("NOTIFIED LOCATION ID:" + nearbyLocation.geofencingStateId + " TODAY ALREADY SON");
					return;
				}
				// This logs the count before the increment.
				geofenceLog("THIS BE NOTIFICATION NUMBER " + notificationAlarmCount + " TODAY SON");
				updateNotificationCount(notificationAlarmCount + 1);
				
				geofencingStateIdsNotified.add(nearbyLocation.geofencingStateId);
				geofencingUserData.setGeofencingStateIdsNotified(geofencingStateIdsNotified);
			}
			
			// Alarm id is made unique by the notification count of the day
			String id = NEARBY_STORE_AWARDS_ALARM_ID + Integer.toString(notificationAlarmCount);
			alarmScheduler.scheduleAlarmWithUrl(id, 0, title, summary, skUrl, message, 4);
	}
	
	private int notificationAlarmCount;
	
	/**
	 * Keeps the field and the persisted value in step; update them only through this method.
	 */
	private void updateNotificationCount(int newCount) {
		notificationAlarmCount = newCount;
		geofencingUserData.setNotificationCount(newCount);
	}
	
	String lastNotificationFormattedDate; 
	
	/**
	 * Same pairing as updateNotificationCount, this time for the date string.
	 */
	private void updateLastNotificationFormattedDate(String newFormattedDate) {
		lastNotificationFormattedDate = newFormattedDate;
		geofencingUserData.setLastNotificationFormattedDate(newFormattedDate);
	}
	
	/**
	 * The point where the last fetch was triggered; the distance from it decides when to fetch
	 * again.
	 */
	private Location lastLocationForGeofenceReset; 
	/**
	 * The location used for matching; set by onLocationChanged and by
	 * queueLoadGeofencesAndSendMessageTask.
	 */
	private Location lastLocation; 
	/**
	 * Centralized distance calculation code.
	 */
	public static Float userDistanceTo(Location userLocation, NearbyLocationInfo nearbyLoc) {
		// Stays null if any input or coordinate is missing; callers treat null as "skip this
		// location".
		Float distance = null;
		if (userLocation != null && nearbyLoc != null && nearbyLoc.latitude != null && nearbyLoc.longitude != null) {
			Location nearbyLocAsLocation = LocationNotifier.locationFromCoordinates(nearbyLoc.latitude,nearbyLoc.longitude);
			// Location.distanceTo gives the result in meters.
			distance = userLocation.distanceTo(nearbyLocAsLocation);
		} else {
			Log.e("GEOFENCE2", "Got bad Location/NearbyLocationInfo " + userLocation + " | " + nearbyLoc);
		}
		return distance;
	}
	
	/* Creates one geofence per nearby location, using the list index as request id */
	private ArrayList<Geofence> createGeofences(List<NearbyLocationInfo> nearbyLocationInfoList) {		
		// Request ids are the list positions "0", "1" and so on, not geofencingStateId, so an id
		// only means something for this list's order.
		int numFences = nearbyLocationInfoList.size();
		Geofence mGeofence; 
		ArrayList<Geofence> geofenceList = new ArrayList<Geofence>(); 
		for (int index = 0; index < numFences; index++) {
			NearbyLocationInfo nearbyLocationInfo = nearbyLocationInfoList.get(index);
			mGeofence = createGeofenceFromLocationInfo(Integer.toString(index), nearbyLocationInfo);
			geofenceList.add(mGeofence);
		}
		return geofenceList;
	}
	
	private Geofence createGeofenceFromLocationInfo(final String geofenceId, NearbyLocationInfo nearbyLocationInfo) {
		// A location with no fencingRadius gets 100 m.
		int geofenceRadius = DEFAULT_GEOFENCE_RADIUS_METERS; 
		if (nearbyLocationInfo.fencingRadius != null) {
			geofenceRadius = nearbyLocationInfo.fencingRadius;
		}
		Geofence mGeofence = new Geofence.Builder()   
			.setRequestId(geofenceId)
			// Alerts are only generated for entry transitions.
			.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)      
			// Center the fence around the coordinates							
			.setCircularRegion(
						nearbyLocationInfo.latitude, nearbyLocationInfo.longitude, geofenceRadius)
			// Expire after one week.
			.setExpirationDuration(604800000L)
			// Create the geofence.
			.build();             

		    return mGeofence;
	} 
	
	// Whether we're currently receiving location updates for geofencing.
	private boolean isGeofencingOn; 
	
	/**
	 * doInBackground picks the fences from the argument or from the file off the main thread;
	 * onPostExecute does the matching on the main thread.
	 */
	private class LoadGeofencesAndSendMessageTask extends AsyncTask<GeofencingDynamicResponse, Void, GeofencingDynamicResponse> {
		@Override
		protected GeofencingDynamicResponse doInBackground(GeofencingDynamicResponse... params) {
			GeofencingDynamicResponse fences;
			// queueLoadGeofencesAndSendMessageTask always passes one argument, which may be null;
			// null leads to the file read below.
			if (params.length != 1) {
				geofenceLog("StoreGeofencesTask should be called with a GeofencingDynamicResponse!");
				return null;
			} else {
				fences = params[0];
			}
			
			if (fences == null) {
				StringBuilder builder = new StringBuilder();
				try {
					// Locks on the outer manager, as the store task's write does, so a
					// half-written file is never read.
					synchronized(GeofenceManager.this) {
						FileInputStream fis = context.openFileInput(STORED_GEOFENCES_FILE_NAME);
						BufferedReader in = new BufferedReader(new InputStreamReader(fis));
						try {
							while (true) {
								String readString = in.readLine();
								if (readString == null) break;
								// readLine drops line breaks; this is fine here because the stored
								// JSON is written as a single toString() line.
								builder.append(readString);
							}
						} finally {
							in.close();
						}
						JSONObject jsonObj = new JSONObject(builder.toString());
						// The decoded response is not written back to
						// lastGeofencingDynamicResponse, so the file is read again on every call
						// until a fetch succeeds.
						fences = (GeofencingDynamicResponse) apiManager.fromJSON(jsonObj, GeofencingDynamicResponse.class);
					}
				} catch (FileNotFoundException ex) {
					// Every failure gives null, and onPostExecute then only logs "fences == null".
					geofenceLog("Failed to open stored geofences.");
					fences = null;
				} catch (IOException ex) {
					geofenceLog("Failed to read stored geofences.");
					fences = null;
				} catch (JSONException ex) {
					geofenceLog("Failed to decode stored geofences.");
					fences = null;
				}
			}
			return fences;
		}
		
		@Override
		protected void onPostExecute(GeofencingDynamicResponse fences) {
			geofenceLog("Geofence/Location Matching process start ... ");
			if (fences != null) {		
				NearbyLocationInfo closestLocationInfo = null; 
				// -1 means no match yet, because real distances are never negative.
				float closestDistanceToGeofenceCenter = -1; 
				for (NearbyLocationInfo nearbyLocation : fences.nearbyLocationInfoList) {
					// If lastLocation is null, every distance is null and every location is
					// skipped, so no message is sent.
					final Float distanceToCenter = userDistanceTo(lastLocation, nearbyLocation);
					if (distanceToCenter == null) continue;
					float geofenceRadius = DEFAULT_GEOFENCE_RADIUS_METERS; 
					if (nearbyLocation.fencingRadius != null) {
						geofenceRadius = nearbyLocation.fencingRadius;
					}
					geofenceLog("checking location:" + nearbyLocation.name + " distance:" + distanceToCenter + " radius: " + geofenceRadius);
					// The boundary is inclusive: with radius 100, a distance of 100.0 matches and
					// 100.5 does not. The strict comparison below keeps the first of two equal
					// distances.
					if (distanceToCenter <= geofenceRadius) {
						if (closestDistanceToGeofenceCenter < 0 // initial case / this is first
								|| closestDistanceToGeofenceCenter > distanceToCenter) {
							closestDistanceToGeofenceCenter = distanceToCenter;
							closestLocationInfo = nearbyLocation;
						}
					}	
				}
				if (lastLocation != null) {
					geofenceLog("lastLocation: " + lastLocation.getLatitude() + "," + lastLocation.getLongitude());
				} else {
					geofenceLog("lastLocation == null");
				}
				if (closestLocationInfo != null) {
					geofenceLog("closestLocationInfo: " + closestLocationInfo.latitude + "," + closestLocationInfo.longitude);
					// At most one location, the closest containing one, is considered per run.
					validateAndSendMessage(closestLocationInfo);
				} else {
					geofenceLog("closest location is null");
				}
			} else {
				geofenceLog("fences == null");
			}
		}
	}
	
	/** Store the dynamic fences in a file and
	 *  pass them to the system for determining which are in immediate vicinity 
	 */
	private class StoreAndResetGeofencesTask extends AsyncTask<GeofencingDynamicResponse, Void, GeofencingDynamicResponse> {
		@Override
		protected GeofencingDynamicResponse doInBackground(GeofencingDynamicResponse... params) {
			final GeofencingDynamicResponse resp;
			if (params.length != 1) {
				geofenceLog("StoreGeofencesTask should be called with exactly one parameter!");
				resp = null;
			} else {
				resp = params[0];
			
				// Only the file write is done under the lock; the JSON conversion happens before
				// it.
				JSONObject json = apiManager.toJSON(resp);
				synchronized(GeofenceManager.this) {
					try {
						// This text is only built for the debug log.
						String geofences = "";
						for(NearbyLocationInfo loc: resp.nearbyLocationInfoList) {
							geofences += loc.name + ":" + loc.latitude + "," + loc.longitude + "//";	
						}
						geofenceLog(geofences);
						// MODE_PRIVATE replaces the previous file, so only the latest response is
						// kept.
						FileOutputStream fos = context.openFileOutput(STORED_GEOFENCES_FILE_NAME, Context.MODE_PRIVATE);
						try {
							fos.write(json.toString().getBytes());
						} finally {
							fos.close();
						}
					} catch (FileNotFoundException ex) {
						geofenceLog("Failed to open stored geofences for writing.");
						// Returning null makes onPostExecute skip the reset, so system geofences
						// are replaced only after the file has been saved.
						return null;
					} catch (IOException ex) {
						geofenceLog("Failed to write stored geofences.");
						return null;
					}
				}
			}
			return resp;
		}
		
		@Override
		protected void onPostExecute(GeofencingDynamicResponse fences) {
			if (fences != null) {		
				// Runs on the main thread and replaces all registered geofences with this list.
				ArrayList<Geofence> geofenceList = createGeofences(fences.nearbyLocationInfoList);
				skLocationManager.connectAndResetGeofences(geofenceList);
			} else {
				geofenceLog("post StoreGeofencesTask, fences == null ");
			}
		}
	}

	// Updated from client flags
	private int MAX_ALARMS_PER_DAY = 2; 
	
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// Partial responses are ignored; all handling happens in completedResponse.
		return;
	}


	@Override
	public void completedResponse(IAPIObject request, DataResponse response) { 
		// Compared by identity, so responses for other requests using this callback are ignored.
		if (request == geofencingDynamicRequest) {
			if (response.success && response.responseData != null) {
				GeofencingDynamicResponse resp = (GeofencingDynamicResponse) response.responseData;
				// A response with no list leaves both the cache and the file unchanged.
				if (resp.nearbyLocationInfoList != null) {
					int numLocs = resp.nearbyLocationInfoList.size();
					geofenceLog("Got " + numLocs + " dynamic fences from server.");

					// Cached before the background write, so matching can use the new fences right
					// away.
					lastGeofencingDynamicResponse = resp;
					// Stores geofences and registers them with the location manager
					new StoreAndResetGeofencesTask().execute(resp);
				}
			}
			// Cleared on failure too, so the next qualifying location can start a new fetch.
			geofencingDynamicRequest = null;
		}
	}
	
	
	/** STUFF FOR RECEIVING LOCATION UPDATES **/
		
	/**
	 * Requests new dynamic geofences when the location is accurate enough
	 * and has moved far enough from the last geofence reset.
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Set before the accuracy check, so even inaccurate fixes are used by later matching.
		lastLocation = location;
		Float accuracy = 0.0f;
		if (location.hasAccuracy() == true) {
			accuracy = location.getAccuracy();
		}
		
		final Double lng = location.getLongitude();
		final Double lat = location.getLatitude();
		String logStr = "onLocationChanged:" + lat + "," + lng + " Acc:" + accuracy;
		geofenceLog(logStr);
		
		// For example, an accuracy of 150 continues and 250 returns here.
		if (accuracy > MIN_LOCATION_ACCURACY_FOR_GEOFENCE_METERS) return; // location not accurate enough

		// Because the test is !(distance < 1000), exactly 1000 m triggers a fetch and 999 m does
		// not; the first accurate fix always triggers one.
		if (lastLocationForGeofenceReset == null ||
				// only reset when we moved far enough from the last reset location
				!(location.distanceTo(lastLocationForGeofenceReset) < DELTA_TO_SET_NEW_GEOFENCES_METERS)) {
			lastLocationForGeofenceReset = location;
			fetchNewGeofences(location);
		}
	}
	
	@Override
	public void onNotification(String eventName, HashMap<String, Object> eventData) {
		if (eventName.equals("ClientFlagsUpdated")) {
			// Picks up a new daily limit and turns updates on or off according to the current
			// conditions.
			MAX_ALARMS_PER_DAY = clientFlagsManager.clientFlags.geofenceNearbyStoresPnsDailyLimit;
			if (shouldGeofencingBeOn())
				startGeofencing();
			else
				stopGeofencing();
		}
	}
	
	
	// Matches the last known location against the current geofences and sends a message if inside one
	public void queueLoadGeofencesAndSendMessageTask() {
		// When the flag is set and Wi-Fi is off, no matching runs at all.
		if (clientFlagsManager.clientFlags.disableGeofencingWhenWifiIsDisabled &&
				!deviceInfo.isWifiEnabled()) {
			return;
		}
		// A fresh last-known location is preferred; if there is none, the previous lastLocation is
		// kept.
		Location locationClientLocation = skLocationManager.getLastKnownLocation();
		if (locationClientLocation != null) {
			lastLocation = locationClientLocation;
		}
		// The cached response may be null, which makes the task read the stored file.
		new LoadGeofencesAndSendMessageTask()
						.execute(lastGeofencingDynamicResponse);
	}


	/* Simple log method for tracking geofencing operations */
	public void geofenceLog(String messageToAdd) {
		// Messages are written only in debug mode, each with a timestamp, under the "GEOFENCE2"
		// tag.
		if (debugMode) {
			debugLogManager.logWithTimeStamp("GEOFENCE2", messageToAdd);
		}
	}
	
}
