/*
 * Wraps an SKLocationManager to deliver location fixes to callbacks. start and restart request
 * updates with this object as the listener, and each fix arriving through onLocationChanged is
 * stored and passed by notifyLocationReceived to every ongoing listener and to every pending
 * one-shot listener, which is then dropped. One-shot requests made through fetchLocation are
 * answered at once from the last known location when there is one; otherwise they wait in
 * singleUpdateListeners under one shared Handler timer, whose expiry reports failure to all of
 * them. Rapid startup requests updates with a 1 ms interval and zero distance, then after
 * rapidGpsMaxSeconds re-requests with the client-flag values. Debug flags can suppress locations
 * or substitute a configured fixed position.
 */
package com.melmetro.app.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import androidx.core.content.PermissionChecker;
import android.util.Log;

import com.google.android.gms.location.LocationListener;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppDebugFlags;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.flags.SKFlags;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.utilities.GooglePlayServicesUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Implements the Play services LocationListener so the notifier itself can be passed to the
 * location manager's request and removal calls.
 */
public class LocationNotifier implements LocationListener {

	/** The timer that is used internally to see when we've timed out for getting the location. This is an
	 * implementation of a Runnable that won't have a strong reference to this object. That way, the object can be
	 * garbage collected even though the timer's Runnable still exists.
	 */
	public static class LocationUpdateTimer implements Runnable {
		private WeakReference<LocationNotifier> locationNotifierRef;

		public LocationUpdateTimer(LocationNotifier locationNotifier) {
			this.locationNotifierRef = new WeakReference<LocationNotifier>(locationNotifier);
		}

		@Override
		public void run() {
			// Null once the notifier has been collected, in which case the timeout does nothing.
			LocationNotifier locationNotifier = locationNotifierRef.get();
			if (locationNotifier != null) {
				locationNotifier.notifySingleUpdateLocationTimeOut();
			}
		}
	}
	
	/**
	 * Within this class only the two background modes behave differently: they skip delivering the
	 * last known fix on start, and they mark logged GPS records as backgrounded.
	 */
	public enum LocationNotifierMode {
		STOPPED,
		FOREGROUND_NO_GEOFENCING,
		FOREGROUND_STORES_NEARBY,
		FOREGROUND_STORES_DISTANT,
		BACKGROUND_STORES_NEARBY,
		BACKGROUND_STORES_DISTANT,				
	}
	
	/**
	 * Set by start(), and reset to STOPPED by the constructor and by stop().
	 */
	private LocationNotifierMode mode;

	/**
	 * Wall-clock time of the last start(); maybeStopRapidGPSUpdates measures the rapid-startup
	 * window from it, and the rapid re-request does not reset it.
	 */
	private long startTimeMs;
	private SKLocationManager locationManager;
	private final ClientFlagsManager clientFlagsManager;
	private AlertViewFactory alertViewFactory;
	private Context context;
	private final SKLogger logger;
	private final SKFlags flags;						// get singleton
	
	/**
	 * Makes repeated start() and stop() calls do nothing, and gates onLocationChanged so fixes
	 * arriving after stop() are ignored.
	 */
	private boolean started = false;
	private ArrayList<ILocationCallback> ongoingListeners; // Persistent listeners. These are not removed
															// when notifying.
	private ArrayList<ILocationCallback> singleUpdateListeners; // List of all the listeners we want one-time updates
																// from. These will be removed when notifying.
	private Location lastLocation;
	/**
	 * Non-null while a one-shot timeout is pending; one timer covers every callback in
	 * singleUpdateListeners and is started by the first one to wait.
	 */
	private LocationUpdateTimer locationUpdateTimer;
	private Handler handler;
	/**
	 * Default assumed age of a GPS fix that carries no timestamp, used when the client flag
	 * gpsStalenessIfNoTime is absent.
	 */
	private static final long GPS_STALENESS_IF_NO_TIME_MS = 60000;
	/**
	 * True while updates run at the rapid-startup interval; after each fix onLocationChanged uses
	 * it to decide whether to switch back to the flag-configured interval.
	 */
	private boolean rapidGPSRunning = false;
	private final boolean inDebugMode;
	

	public LocationNotifier(SKLocationManager locMan, ClientFlagsManager clientFlagsManager, AlertViewFactory alertViewFactory, Context context, SKLogger logger, boolean inDebugMode) {
		this.locationManager = locMan;
		this.clientFlagsManager = clientFlagsManager;
		this.alertViewFactory = alertViewFactory;
		// Keeps the application context rather than the one passed in, so the notifier does not
		// hold an Activity beyond its lifetime.
		this.context = context.getApplicationContext();
		this.logger = logger;
		this.ongoingListeners = new ArrayList<ILocationCallback>();
		this.singleUpdateListeners = new ArrayList<ILocationCallback>();
		flags = SKFlags.getInstance();
		mode = LocationNotifierMode.STOPPED;
		// Handler bound to the constructing thread's Looper, so the one-shot timeout runs on that
		// thread.
		handler = new Handler();
		this.inDebugMode = inDebugMode;
	}
	
	public LocationNotifierMode getMode() {
		return mode;
	}
	
	/**
	 * Restart the location notifier, possibly with rapid startup enabled.
	 * @param enableRapidStartup
	 * <p>If true, uses default values for fast startup even if updates are already running.</p>
	 * <p>If false uses the values from the client flags</p>
	 */
	public void restart(boolean enableRapidStartup) {
		// Client flags give the interval in seconds; for example, a value of 30 becomes 30000 ms.
		long minTimeToUpdate = clientFlagsManager.clientFlags.minTimeToUpdateLocation.longValue() * 1000L;
		float minDistanceToUpdate = clientFlagsManager.clientFlags.minDistanceToUpdateLocation.floatValue();
		if (enableRapidStartup) {
			minTimeToUpdate = 1;
			minDistanceToUpdate = 0;
			rapidGPSRunning = true;
		}
		// stop() comes first because start() does nothing while updates are running, so without it
		// the new interval would never take effect.
		stop();
		// stop() has just cleared rapidGPSRunning, so it is set again here; start() logs it and
		// later fixes check it.
		rapidGPSRunning = enableRapidStartup;
		start(LocationNotifierMode.FOREGROUND_NO_GEOFENCING, minTimeToUpdate, minDistanceToUpdate);
	}
	
	private void requestLocationUpdatesFromLocationManager(long minTimeToUpdate, float minDistanceToUpdate) {
		logWithTimestamp("Calling locationManager.requestLocationUpdates;  minTimeToUpdate=" + minTimeToUpdate +
				"  minDistanceToUpdate=" + minDistanceToUpdate);
		Log.d("Geofencing", "Calling locationManager.requestLocationUpdates;  minTimeToUpdate=" + minTimeToUpdate +
				"  minDistanceToUpdate=" + minDistanceToUpdate);		
		// This object is registered as the listener, which matches the removeUpdates(this) calls
		// in stop() and maybeStopRapidGPSUpdates.
		locationManager.requestLocationUpdates(minTimeToUpdate, minDistanceToUpdate, 100, this);		
	}
	
	/**
	 * Same stop-then-start sequence with values supplied by the caller; rapidGPSRunning stays
	 * false because stop() cleared it.
	 */
	public void restart(LocationNotifierMode mode, long updateFrequencyMilliseconds, float minDistanceToUpdate) {
		stop();
		start(mode, updateFrequencyMilliseconds, minDistanceToUpdate);		
	}

	
	/**
	 * Does nothing while already started, so callers that need new parameters must go through
	 * restart.
	 */
	private void start(LocationNotifierMode mode, long updateFrequencyMilliseconds, float minDistanceToUpdate) {
		if (!started) {
			this.mode = mode;
			startTimeMs = System.currentTimeMillis();
			started = true;
			requestLocationUpdatesFromLocationManager(updateFrequencyMilliseconds, minDistanceToUpdate);
			// Updates are requested even when the state is non-zero; the failure goes only to the
			// ongoing listeners.
			int locationConnectionState = getLocationConnectionState();
			if (locationConnectionState != 0) {
				notifyLocationFailed(locationConnectionState);
			}
			logWithTimestamp("(gpstrace) start: started=" + started + "  rapidGpsStartupEnable=" + clientFlagsManager.clientFlags.rapidGpsStartupEnable + "  rapidGPSRunning=" + rapidGPSRunning);
			// Delivers the cached fix at once so foreground listeners get a position without
			// waiting for the first update; started is already true, so onLocationChanged accepts
			// it.
			Location loc = locationManager.getLastKnownLocation();
			if (mode != LocationNotifierMode.BACKGROUND_STORES_NEARBY && mode != LocationNotifierMode.BACKGROUND_STORES_DISTANT && loc != null) {
				// In background modes, listeners are not given the last known location on start;
				// only the location update request is made.
				onLocationChanged(loc);
			}
		}
	}


	/** Get the connection state of LocationNotifier, based on the flags, the location providers and
	 * Google Play services availability.
	 * 
	 * @return The connection state code. Will be 0 if connection is normal.
	 */
	public int getLocationConnectionState() {
		int locationConnectionState = 0;
		// The checks run in order: missing flags or manager gives 1, both providers off gives 3,
		// and Play services unavailable gives 2. With DEBUG_FLAG_USE_PROVIDED_GPS set, the
		// provider and Play services checks are skipped and the result is 0.
		if (flags == null || locationManager == null) {
			locationConnectionState = 1;
		} else if (!flags.isFlagEnabled("DEBUG_FLAG_USE_PROVIDED_GPS")) {
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!gpsEnabled && !networkEnabled) {
				// GPS is disabled and the user has provided no other means of location determination
				locationConnectionState = 3;
			} else if (!GooglePlayServicesUtility.isGooglePlayServicesAvailable(context)) {
				// Google Play services in not installed or needs to be updated
				locationConnectionState = 2;
			}
		}
		return locationConnectionState;
	}
	
	public boolean hasStarted() {
		return started;
	}
	
	public void stop() {
		if (started) {
			logWithTimestamp("From stop(): Calling removeUpdates on location manager");
			// Unregistering here stops further fixes, and clearing started makes onLocationChanged
			// drop any fix already on its way.
			locationManager.removeUpdates(this);
			started = false;
			rapidGPSRunning = false;
			mode = LocationNotifierMode.STOPPED;
		}
	}

	public Location getLastLocation() {
		Location location = null;
		// Returns nothing while no location is being simulated, the manager's last known fix
		// normally, or a fix built from the debug latitude, longitude and accuracy flags and
		// stamped with the current time.
		if (flags != null && flags.isFlagEnabled("DEBUG_FLAG_SIMULATE_NO_LOCATION")) {
			// Return nothing if simulating no location
		} else if (!flags.isFlagEnabled("DEBUG_FLAG_USE_PROVIDED_GPS")) {
			// Reads the manager on every call, overwriting any fix that onLocationChanged cached.
			lastLocation = locationManager.getLastKnownLocation();
			location = lastLocation;
		} else {
			// Use provided gps
			location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(flags.getFloat(AppDebugFlags.DEBUG_LAT, 37.446613f));
			location.setLongitude(flags.getFloat(AppDebugFlags.DEBUG_LNG, -122.159720f));
			location.setAccuracy(flags.getFloat(AppDebugFlags.DEBUG_ACCURACY, 10f));
			location.setTime(System.currentTimeMillis());
		}
		return location;
	}

	public void registerListener(ILocationCallback listener) {
		// Duplicates are ignored, so a listener registered twice is still notified once per fix.
		if (listener != null && !ongoingListeners.contains(listener))
			ongoingListeners.add(listener);
	}

	public void unregisterListener(ILocationCallback listener) {
		if (listener != null)
			ongoingListeners.remove(listener);
	}
	
	public void fetchLocation(ILocationCallback locNotCallback) {
		// When a location exists the callback is first removed from the pending one-shot
		// listeners, so a later fix does not call it a second time. Otherwise states 2 and 3 fail
		// at once, while states 0 and 1 queue the callback until the next fix or the timeout.
		Location currLocation = getLastLocation();
		if (currLocation != null) {
			cancelLocationFetch(locNotCallback);
			locNotCallback.onLocationReceived(currLocation);				
		} else {
			int connectionState = getLocationConnectionState();
			switch (connectionState) {
				case 2:
					notifySingleUpdateLocationFail(locNotCallback, connectionState);
					break;
				case 3:
					notifySingleUpdateLocationFail(locNotCallback, connectionState);
					break;
				default:
					setUpLocationUpdateTimer(locNotCallback);
					break;
			}
		}
	}
	
	public void cancelLocationFetch(ILocationCallback locNotCallback) {
		// Cancels the shared timeout only when no other one-shot callback is still waiting.
		singleUpdateListeners.remove(locNotCallback);
		if (singleUpdateListeners.isEmpty()) {
			resetLocationUpdateTimer();
		}		
	}

	private void notifySingleUpdateLocationFail(ILocationCallback locNotCallback, int connectionState) {
		// If the user has not registered their messaging logic for this error code, we must not care about it.
		Integer errorAlertMessageId = locNotCallback.getLocationFailedErrorAlertMessageId(connectionState);
		// The alert appears only when the callback supplies a message id and, under the
		// new-permissions feature flag, coarse location permission is already granted;
		// onLocationFailed is called either way.
		if (errorAlertMessageId != null && (!FeatureFlagHelper.useNewPermissions() || PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)) {
			alertViewFactory.showCustomAlert(context.getString(errorAlertMessageId));
		}
		locNotCallback.onLocationFailed(connectionState);
		Integer eventType = locNotCallback.getLocationFailedClientLogEventType(connectionState);
		if (eventType != null) {		// If no event type, then don't log an event
			SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
			clientLogRecord.eventType = locNotCallback.getLocationFailedClientLogEventType(connectionState);
			logger.logPersistentEvent(clientLogRecord);			
		}
	}
	
	private void setUpLocationUpdateTimer(ILocationCallback locNotCallback) {
		// A callback that is already waiting is not added twice and does not extend the timeout.
		if (!singleUpdateListeners.contains(locNotCallback)) {
			singleUpdateListeners.add(locNotCallback);
			// Only the first waiting callback starts the timer, and later ones share its deadline.
			// For example, with maxGpsSearchTime at 20, a callback queued 15 s after the first
			// fails about 5 s later.
			if (locationUpdateTimer == null) {
				locationUpdateTimer = new LocationUpdateTimer(this);
				handler.postDelayed(locationUpdateTimer, clientFlagsManager.clientFlags.maxGpsSearchTime.longValue() * 1000L);
			}
		}
	}
	
	private void notifySingleUpdateLocationTimeOut() {
		int connectionState = getLocationConnectionState();
		// Each timeout produces at most one alert and one log record, taken from the first
		// listener that supplies both a message id and an event type.
		for (ILocationCallback listener : singleUpdateListeners) {
			Integer errorCodeAlertMessageId = listener.getLocationFailedErrorAlertMessageId(connectionState);
			Integer eventType = listener.getLocationFailedClientLogEventType(connectionState);
			if (errorCodeAlertMessageId != null && eventType != null) {
				alertViewFactory.showCustomAlert(context.getString(errorCodeAlertMessageId));				
				SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
				clientLogRecord.eventType = eventType;
				logger.logPersistentEvent(clientLogRecord);
				break;
			}
		}
		// The list is copied and cleared, and the timer nulled, before calling back. A callback
		// can therefore call fetchLocation again and queue itself with a fresh timer without being
		// cleared by this pass.
		ArrayList<ILocationCallback> tempListeners = (ArrayList<ILocationCallback>)singleUpdateListeners.clone();
		singleUpdateListeners.clear();
		// Nulled without removeCallbacks because the Runnable has already fired, or has been
		// removed by simulateLocationTimeOut.
		locationUpdateTimer = null;
		for (ILocationCallback listener : tempListeners) {
			listener.onLocationFailed(connectionState);
		}
	}
	
	private void resetLocationUpdateTimer() {
		if (locationUpdateTimer != null) {
			// The runnable is removed before nulling, so a cancelled timeout cannot fire later,
			// and the next queued callback starts a fresh timer.
			handler.removeCallbacks(locationUpdateTimer);
			locationUpdateTimer = null;								
		}
	}

	protected void notifyLocationReceived(Location location) {
		// DEBUG_FLAG_SIMULATE_NO_LOCATION drops fixes entirely: no listener is called, and pending
		// one-shot callbacks stay queued until the timeout.
		if (flags == null || !flags.isFlagEnabled("DEBUG_FLAG_SIMULATE_NO_LOCATION")) {
			// Iterates over a copy so ongoing listeners may register or unregister during their
			// callback.
			ArrayList<ILocationCallback> tempListeners = (ArrayList<ILocationCallback>)ongoingListeners.clone();
			ListIterator<ILocationCallback> iter = tempListeners.listIterator();
			while (iter.hasNext()) {
				ILocationCallback callback = iter.next();
				callback.onLocationReceived(location);
			}
			for (ILocationCallback callback : singleUpdateListeners) {
				callback.onLocationReceived(location);
			}
			// One-shot callbacks are served once, then cleared, and their timeout is cancelled.
			singleUpdateListeners.clear();
			resetLocationUpdateTimer();
		}
	}

	protected void notifyLocationFailed(int connectionState) {
		// Failures go only to ongoing listeners; pending one-shot callbacks keep waiting for a fix
		// or the timeout.
		ArrayList<ILocationCallback> tempListeners = (ArrayList<ILocationCallback>)ongoingListeners.clone();
		ListIterator<ILocationCallback> iter = tempListeners.listIterator();
		while (iter.hasNext()) {
			ILocationCallback callback = iter.next();
			callback.onLocationFailed(connectionState);
		}
	}
	
	private void maybeStopRapidGPSUpdates() {
		logWithTimestamp("maybeStop; rapidGPSRunning=" + rapidGPSRunning);
		if (rapidGPSRunning) {
			long now = System.currentTimeMillis();
			// Elapsed whole seconds, truncated. For example, with rapidGpsMaxSeconds at 10, a fix
			// 10.9 s after start counts as 10 and does not switch, while one at 11 s does.
			long seconds = (now - startTimeMs)/1000;
			if (seconds > clientFlagsManager.clientFlags.rapidGpsMaxSeconds.intValue()) {
				float minDistanceToUpdate = clientFlagsManager.clientFlags.minDistanceToUpdateLocation.floatValue();
				long minTimeToUpdate = clientFlagsManager.clientFlags.minTimeToUpdateLocation.longValue() * 1000L;
				
				logWithTimestamp("From maybeStopRapidGPSUpdates(): Calling removeUpdates on location manager");
				// Removes and re-requests directly instead of calling restart, so mode and
				// startTimeMs are kept.
				locationManager.removeUpdates(this);
				
				requestLocationUpdatesFromLocationManager(minTimeToUpdate, minDistanceToUpdate);
				started = true;
				
				rapidGPSRunning = false;
				logWithTimestamp("stopped rapidGPSRunning");

			}
			
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (started) {
			// Under DEBUG_FLAG_USE_PROVIDED_GPS the real fix is neither cached nor sampled for
			// logging; listeners get the debug coordinates instead.
			if (!flags.isFlagEnabled("DEBUG_FLAG_USE_PROVIDED_GPS")) {
				logWithTimestamp("GOT LOCATION: " + location.getLatitude() + ", " + location.getLongitude() + ", accuracy: " + location.getAccuracy());
				lastLocation = location;
				logGPSRecord(location);
				notifyLocationReceived(lastLocation);
			} else {
				logWithTimestamp("GOT LOCATION, BUT PROVIDED_GPS FLAG IS SET, SO RETURNING THE PROVIDED ONE INSTEAD");
				// Ignore gps coordinate, instead notify with provided
				Location fakeLoc = new Location(LocationManager.NETWORK_PROVIDER);
				fakeLoc.setLatitude(flags.getFloat(AppDebugFlags.DEBUG_LAT, 37.446613f));
				fakeLoc.setLongitude(flags.getFloat(AppDebugFlags.DEBUG_LNG, -122.159720f));
				fakeLoc.setAccuracy(flags.getFloat(AppDebugFlags.DEBUG_ACCURACY, 10f));
				fakeLoc.setTime(System.currentTimeMillis());
				notifyLocationReceived(fakeLoc);
			}
			// Runs after listeners are notified, so the switch from the rapid interval happens on
			// the first fix past the time limit.
			maybeStopRapidGPSUpdates();
		}
		
	}
	
	private long getLocationTime(Location loc) {
		// Returns 0 for a null fix. A GPS fix with no time is treated as getGpsStalenessIfNoTime()
		// old, so with the 60000 ms default logGPSRecord reports a coordAge of 60000.
		long timeMs = 0;
		if (loc != null) {
			timeMs = loc.getTime();
			if (timeMs == 0 && LocationManager.GPS_PROVIDER.equals(loc.getProvider())) {
				timeMs = System.currentTimeMillis() - getGpsStalenessIfNoTime();
			}
		}
		return timeMs;
	}
	
	/**
	 * @return Time in milliseconds, which is the assumed staleness if a GPS location does not contain the time field
	 */
	private long getGpsStalenessIfNoTime() {
		// The flag is in seconds and may be fractional; for example, 2.5 becomes 2500 ms.
		return clientFlagsManager.clientFlags.gpsStalenessIfNoTime != null ? (long)(clientFlagsManager.clientFlags.gpsStalenessIfNoTime.doubleValue()*1000.0) : GPS_STALENESS_IF_NO_TIME_MS;
	}

	private void logGPSRecord(Location loc) {
		// Sampled, so only about a gpsSampleProbability fraction of fixes produce a persistent
		// record.
		if (shouldLog()) {
			// May want to separate this random sampling by long/lat...
			SKAPI.ClientLogRecord clientLog=new SKAPI.ClientLogRecord();
			clientLog.eventType=71;
			clientLog.lat=loc.getLatitude();
			clientLog.lng=loc.getLongitude();
			clientLog.accuracy=(double)loc.getAccuracy();
			// Age of the fix in milliseconds when it is logged.
			clientLog.coordAge = (int) (System.currentTimeMillis()-getLocationTime(loc));
			clientLog.isAppBackgrounded=isAppBackgrounded();
			logger.logPersistentEvent(clientLog);
		}
	}

	/**
	 * @return Whether the notifier is running in one of the background modes.
	 */
	private boolean isAppBackgrounded() {
		boolean isAppBackgrounded = false;
		switch (mode) {
			case BACKGROUND_STORES_NEARBY:
			case BACKGROUND_STORES_DISTANT:
				isAppBackgrounded = true;
				break;
			default:
				isAppBackgrounded = false;
				break;
		}
		return isAppBackgrounded;
	}
		
	private boolean shouldLog() {
		// Math.random() lies in [0,1), so a probability of 0 never logs, 1 always logs and 0.25
		// logs about a quarter of fixes.
		double num=Math.random();
		double freq=clientFlagsManager.clientFlags.gpsSampleProbability;
		return num < freq;
	}

	public float getDistanceInMetersFrom(Location storeLocation) {
		// Float.MAX_VALUE stands for an unknown distance when either position is missing, so
		// callers that sort by distance put such stores last.
		float distance = Float.MAX_VALUE;
		if (storeLocation != null) {
			Location userLocation = getLastLocation();
			if (userLocation != null) {
				distance = userLocation.distanceTo(storeLocation);
			} 
		}
		return distance;
	}
	
	public static Location locationFromCoordinates(double latitude, double longitude) {
		// Only latitude and longitude are set; the result is used as a distance target.
		Location storeLocation = new Location(LocationManager.NETWORK_PROVIDER);
		storeLocation.setLatitude(latitude);
		storeLocation.setLongitude(longitude);
		return storeLocation;
	}
	
	public float getDistanceInMetersFrom(double latitude, double longitude) {
		Location storeLocation = locationFromCoordinates(latitude, longitude);
		return getDistanceInMetersFrom(storeLocation);
	}
	
	public void logWithTimestamp(String s) {
		// Logs verbosely only when constructed in debug mode, prefixing the message with epoch
		// milliseconds.
		if (inDebugMode) {
			long now = System.currentTimeMillis();
			String msg = String.format("%d  %s", now, s);
			Log.v(LocationNotifier.class.getName(), msg);
		}
	}


	public void simulateLocationTimeOut() {
		// Removes the pending runnable before firing the timeout directly, so it cannot fire a
		// second time; does nothing when no one-shot fetch is waiting.
		if (locationUpdateTimer != null) {
			handler.removeCallbacks(locationUpdateTimer);
			notifySingleUpdateLocationTimeOut();
		}
	}

	public LocationUpdateTimer getLocationUpdateTimer() {
		return locationUpdateTimer;
	}

	public int getNumSingleUpdateListeners() {
		return singleUpdateListeners.size();
	}	

	public void clearTimer() {
		// Cancels the timeout but leaves the one-shot callbacks queued, so only a later fix will
		// answer them.
		resetLocationUpdateTimer();
	}
}
