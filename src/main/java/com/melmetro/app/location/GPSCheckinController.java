package com.melmetro.app.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import com.google.android.gms.location.LocationListener;
import com.melmetro.app.R;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.overlays.InstantWalkinSKOverlay;
import com.melmetro.app.overlays.OverlaysManager;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.Award;
import com.melmetro.app.fetchers.api.skapi.CheckinLocation;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinResponse;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * This class is responsible for managing the logic for GPS walkins. When {@link StoreNearbyNotifier} reports a nearby CheckinLocation, this class
 * tracks the user's GPS readings around it, shows the walkin overlay and, if the user stayed long enough within range, makes a server checkin.
 */
public class GPSCheckinController implements INotificationObserver, LocationListener, IAPICallback{

	private static final int LOCATION_UPDATE_INTERVAL_MS = 1000; 
	
	private APIManager apiManager;
	private StoreNearbyNotifier storeNearbyNotifier;
	private NotificationCenter notificationCenter;
	private DeviceInfo deviceInfo;
	private AppActivityManager appActivityManager;
	private ClientFlagsManager clientFlagsManager;
	private WeakReference<Context> contextRef;
	private SKLocationManager skLocationManager;
	private SKLogger skLogger;
	
	private CheckinLocation currentLocationBeingLoitered;
	private LocationsCheckinRequest locationsCheckinRequest;
	private Runnable loiteringRunnable;
	private Runnable locationManagerUpdateTimeOutRunnable;
	private Runnable walkinWelcomeRunnable;
	private boolean isLoitering;
	private OverlaySpec gpsWalkinAwardOverlaySpec;
	private ArrayList<Integer> invalidReadings;
	private Location lastGPSLocation;
	private int numGpsReadingsDuringLoiter;
	private long loiterStartTime;
	private Handler handler;
	
	
	public GPSCheckinController(APIManager apiManager, 
								StoreNearbyNotifier nearbyStoreNotifier,
								NotificationCenter notificationCenter,
								DeviceInfo deviceInfo,
								ClientFlagsManager clientFlagsManager,
								Context context,
								SKLocationManager skLocationManager,
								SKLogger skLogger,
								AppActivityManager appActivityManager){
		
		this.apiManager = apiManager;
		this.storeNearbyNotifier = nearbyStoreNotifier;
		this.notificationCenter = notificationCenter;
		this.deviceInfo = deviceInfo;
		this.clientFlagsManager = clientFlagsManager;
		this.skLocationManager = skLocationManager;
		this.skLogger = skLogger;
		this.contextRef = new WeakReference<Context>(context);
		this.appActivityManager = appActivityManager;
		
		this.notificationCenter.addObserver(this, "NearbyStoreNotifierLocationNearby");
		this.notificationCenter.addObserver(this, "AppActivityManagerSessionStartEvent");
		this.notificationCenter.addObserver(this, "AppActivityManagerSessionEndEvent");
		
		this.invalidReadings = new ArrayList<Integer>();
		this.handler = new Handler();
	}
	
	

	/**
	 * Handles the nearby store trigger, and the start and end of app sessions.
	 */
	public void onNotification(String notificationName, HashMap<String, Object> notificationArgs) {		
		if (notificationName.equals("NearbyStoreNotifierLocationNearby")) {
			loiterRadiusTriggered(notificationArgs);
		}else if(notificationName.equals("AppActivityManagerSessionStartEvent")){
			notificationCenter.removeObserver(this, "NearbyStoreNotifierLocationNearby");
			notificationCenter.addObserver(this, "NearbyStoreNotifierLocationNearby");
		}else if(notificationName.equals("AppActivityManagerSessionEndEvent")){
			handleAppBackground();
		}
	}
	
	
	public void destroy(){
		this.notificationCenter.removeObserver(this);
		this.skLocationManager.removeUpdates( this );
		this.handler.removeCallbacksAndMessages(null);
		this.handler = null;
		this.apiManager.cancel(this.locationsCheckinRequest, this);
	}
	
	
	/**
	 * This starts the period of time when we'll listen to a user's GPS readings near a given location. If the user stays long enough a {@link LocationsCheckinRequest} is made. 
	 */
	private void loiterRadiusTriggered(HashMap<String, Object> notificationArgs){
		//We only handle one location update at a time. So if we're currently loitering then we'll just drop the updates on the floor until we're done.
		if(currentLocationBeingLoitered != null) return;
		final CheckinLocation newLocationBeingLoitered = (CheckinLocation) notificationArgs.get("location");
		double loiterRadiusTrackingTime = newLocationBeingLoitered.loiterTimeMs / 1000.0;
		// loiterTimeMs is in milliseconds but loiterTimeBeforeDisplay is in seconds, so the ms
		// value is divided by 1000 first. A location whose loiter time is no longer than the
		// welcome delay is dropped, so the welcome always comes before the checkin timer fires.
		if (loiterRadiusTrackingTime <= this.clientFlagsManager.clientFlags.loiterTimeBeforeDisplay) {
			// Ignore this locations as it is too quick of a walk by
			return;
		}
		
		this.currentLocationBeingLoitered = newLocationBeingLoitered;
		// The controller registers itself for location updates only while it is loitering;
		// stopLoitering and cancelLoiterMonitoring remove the registration again.
		skLocationManager.requestLocationUpdates( (long)LOCATION_UPDATE_INTERVAL_MS, 0.0f, 100, this );
		isLoitering = true;
		long currentTimeMillis = System.currentTimeMillis();
		loiterStartTime = currentTimeMillis;
		
		long timeout = clientFlagsManager.clientFlags.firstLoiterReadingTimeout.longValue();
		//If the timeout is enabled we set up a timer. On update this timer is cancelled
		if(timeout > 0){
			locationManagerUpdateTimeOutRunnable = new Runnable() {
				
				@Override
				public void run() {
					cancelLoiterMonitoringAndLogTimeout();
				}
			};
			
			// firstLoiterReadingTimeout is in seconds. If no GPS reading arrives within that time,
			// monitoring is cancelled and the timeout is logged. A value of 0 or less turns this
			// watchdog off.
			handler.postDelayed(locationManagerUpdateTimeOutRunnable, timeout * 1000);
		}else{
			locationManagerUpdateTimeOutRunnable = null;
		}
		Location gpsLocation = (Location) notificationArgs.get("gpsLocation");
		// The trigger's own location is kept as the first lastGPSLocation, because
		// getBaseClientLogRecord reads it before any update arrives and would fail on null.
		lastGPSLocation = gpsLocation;
		//log that this trigger happened
		SKAPI.ClientLogRecord clientLogRecord = getBaseClientLogRecord();
		clientLogRecord.eventType = 300003;
		skLogger.logPersistentEvent(clientLogRecord);
	}
	
	private void cancelLoiterMonitoringAndLogTimeout() {
		SKAPI.ClientLogRecord clientLogRecord = getBaseClientLogRecord();
		clientLogRecord.eventType = 300005;
		clientLogRecord.gpsCheckinStatus = 3;
		clientLogRecord.totalLoiterTime = calculateTotalLoiterTime();
		skLogger.logPersistentEvent(clientLogRecord);
		cancelLoiterMonitoring();
	}



	/**
	 * Clears both the loitering flag and the location registration before clearState, because
	 * clearState leaves the timers and updates alone.
	 */
	private void cancelLoiterMonitoring(){
		isLoitering = false;
		skLocationManager.removeUpdates( this );
		handler.removeCallbacks(locationManagerUpdateTimeOutRunnable);
		locationManagerUpdateTimeOutRunnable = null;
		clearState();
	}
	
	
	/**
	 * This only resets per-location data. Pending runnables and the checkin request must be
	 * cancelled separately by the caller.
	 */
	private void clearState(){
		currentLocationBeingLoitered = null;
		gpsWalkinAwardOverlaySpec = null;
		lastGPSLocation = null;
		numGpsReadingsDuringLoiter = 0;
		this.invalidReadings.clear();
		this.loiterStartTime = 0;
	}
	
	
	
	//When location updates are registered with the {@link SKLocationManager} we get them here.
	@Override
	public void onLocationChanged( Location location ) {
		//This updates all the time we need to be careful and make sure we're only taking action if the user is loitering
		if(isLoitering){
			// The first reading after the trigger replaces the no-reading timeout with the walkin
			// timers. Because loiteringRunnable is non-null afterwards, later readings do not
			// start the timers again.
			if(loiteringRunnable == null){
				handler.removeCallbacks(locationManagerUpdateTimeOutRunnable);
				locationManagerUpdateTimeOutRunnable = null;
				setupWalkinTimers();
			}
			// lastGPSLocation is updated before validation so the log record written on failure
			// carries this reading.
			lastGPSLocation = location;
			numGpsReadingsDuringLoiter += 1;
			validateCurrentGPSLocation(location);
		}
	}
	
	
	private void setupWalkinTimers(){
		final long loiterRadiusTrackingTime = currentLocationBeingLoitered.loiterTimeMs;
		//set up a timer for the required time out by loiter radius flag, before we can claim a check in
		loiteringRunnable = new Runnable() {
			
			@Override
			public void run() {
				loiterRadiusTrackingIntervalSuccess();
			}
		};
		
		// loiterTimeMs is passed directly as milliseconds. For example, 120000 gives a checkin
		// attempt after 2 minutes.
		handler.postDelayed(loiteringRunnable, loiterRadiusTrackingTime);
		
		//set a timer for the time by which we need to display a walkin welcome
		long walkinWelcomeDelayTime = (long) (clientFlagsManager.clientFlags.loiterTimeBeforeDisplay * 1000);
		final String locationId = this.currentLocationBeingLoitered.locationId;
		
		walkinWelcomeRunnable = new Runnable() {
						
			@Override
			public void run() {
				displayWalkinBubbleGreeting(locationId);
			}
		};
		
		handler.postDelayed(walkinWelcomeRunnable, walkinWelcomeDelayTime);
	}
	
	
	/**
	 * When we determine that a period of loitering was successful a checkin request is made and the data is sent down to the server.
	 */
	private void loiterRadiusTrackingIntervalSuccess(){
		// Stop first so that no further readings change the counters between the validity check
		// and the request.
		stopLoitering();
		SKAPI.ClientLogRecord clientLogRecord = getBaseClientLogRecord();		
		//enough GPS readings are needed to check in
		//if there aren't enough then we show the out of range error
		if (locationDataIsValid()) {
			this.locationsCheckinRequest = new LocationsCheckinRequest();
			this.locationsCheckinRequest.lat = this.lastGPSLocation.getLatitude();
			this.locationsCheckinRequest.lng = this.lastGPSLocation.getLongitude();
			this.locationsCheckinRequest.accuracy = (double) this.lastGPSLocation.getAccuracy();
			this.locationsCheckinRequest.coordTimestamp = this.lastGPSLocation.getTime();
			this.locationsCheckinRequest.currTimestamp = System.currentTimeMillis();
			this.locationsCheckinRequest.add = this.deviceInfo.getAdd();
			this.locationsCheckinRequest.checkinType = 2;
			this.locationsCheckinRequest.locationId = this.currentLocationBeingLoitered.locationId;
			this.locationsCheckinRequest.carrier = this.deviceInfo.getCarrierName();
			this.locationsCheckinRequest.kcid = this.deviceInfo.getKcid(R.raw.melmetro_prefs);
			
			this.apiManager.fetch(this.locationsCheckinRequest, this);

			clientLogRecord.eventType = 300000;
		}else {
			showOutOfRangeWalkinError();
			clientLogRecord.eventType = 300005;
			clientLogRecord.totalLoiterTime = calculateTotalLoiterTime();
			clientLogRecord.gpsCheckinStatus = 2;
		}
		
		skLogger.logPersistentEvent(clientLogRecord);
		
	}
	private boolean locationDataIsValid(){
		return numGpsReadingsDuringLoiter >= clientFlagsManager.clientFlags.minGpsReadingsDuringLoiter;
	}
	
	/**
	 * Updates the walkin overlay with the awards from the checkin response, or with an error.
	 */
	@Override
	public void completedResponse( IAPIObject APIObject, DataResponse dataResponse ) {
		// Responses for any other request, including a cancelled earlier one, are ignored by
		// comparing identity with the pending request.
		if (APIObject == locationsCheckinRequest) {
			SKAPI.ClientLogRecord clientLogRecord = getBaseClientLogRecord();
			clientLogRecord.totalLoiterTime = calculateTotalLoiterTime();
			// Without a welcome overlay there is nothing to update, so the branch falls through to
			// the error path, where showGenericWalkinError also does nothing.
			if(dataResponse.success && dataResponse.responseData != null && gpsWalkinAwardOverlaySpec != null){
				gpsWalkinAwardOverlaySpec.awardIsOnline = true;
				LocationsCheckinResponse locationRewardsResponse = (LocationsCheckinResponse) dataResponse.responseData;
				ArrayList<Award> awards = null;
				if(locationRewardsResponse.common != null && locationRewardsResponse.common.awardsResponse != null && locationRewardsResponse.common.awardsResponse.awards != null){
					awards = (ArrayList<Award>) locationRewardsResponse.common.awardsResponse.awards;
				}
				// Success requires status 0, at least one award, and pointsResponse. An empty
				// award list counts as an error.
				if(locationRewardsResponse.statusCode == 0 && awards != null && awards.size() > 0 && locationRewardsResponse.common.pointsResponse != null){
					gpsWalkinAwardOverlaySpec.locationId = locationRewardsResponse.locationInfo != null ? locationRewardsResponse.locationInfo.locationId : gpsWalkinAwardOverlaySpec.locationId;
					gpsWalkinAwardOverlaySpec.totalKicksThisTrip = locationRewardsResponse.kicksAwardedToday;
					gpsWalkinAwardOverlaySpec.awards = awards;
					gpsWalkinAwardOverlaySpec.pointsResponse = locationRewardsResponse.common.pointsResponse;
					gpsWalkinAwardOverlaySpec.awardOverlayState = 1;
					OverlaysManager.getInstance().maybeUpdateCurrentOverlay(gpsWalkinAwardOverlaySpec);
					clientLogRecord.eventType = 300001;
					
					// notify that walkin succeeded
					HashMap<String, Object> notificationArgs = new HashMap<String, Object>();
					notificationArgs.put("receiptScanAvailable", locationRewardsResponse.isReceiptScanAvailable);
					if( locationRewardsResponse.locationInfo != null ) {
						notificationArgs.put("receiptScanAvailableLocationName", locationRewardsResponse.locationInfo.chainName);
					}
					this.notificationCenter.notifyEvent("WalkinControllerWalkinSucceededEvent", notificationArgs);
				}else{
					showGenericWalkinError();
					clientLogRecord.eventType = 300002;
					clientLogRecord.statusCode = locationRewardsResponse.statusCode;
				}
				
			}else{
				showGenericWalkinError();
				clientLogRecord.eventType = 300002;
				clientLogRecord.httpStatusCode = dataResponse.httpStatusCode;
			}
			locationsCheckinRequest = null;
			// The location is removed from the nearby set whatever the outcome, so the same store
			// does not trigger again right away.
			this.storeNearbyNotifier.removeNearbyCheckinLocation(this.currentLocationBeingLoitered);
			skLogger.logPersistentEvent(clientLogRecord);
		}
	}
	
	
	private void showGenericWalkinError(){
			if(gpsWalkinAwardOverlaySpec != null){
				gpsWalkinAwardOverlaySpec.awardOverlayState = 1;
				OverlaysManager.getInstance().maybeUpdateCurrentOverlay(gpsWalkinAwardOverlaySpec);
			}
		}

	

	
	@Override
	public void receivedResponse( IAPIObject apiObject, DataResponse response ) {}
	
	
	private void displayWalkinBubbleGreeting(String locationId){
		//If the user is in a session then we animate the walkin bubble greeting by setting a new overlay spec
				//if it is not in a session then we stop loitering and drop this location
		handler.removeCallbacks(walkinWelcomeRunnable);
		walkinWelcomeRunnable = null;
		// With no foreground activity the welcome cannot be shown, so the loiter is dropped
		// without logging.
		if(appActivityManager.getCurrentActivity()== null){
			stopLoitering();
			clearState();
		}else{
        	gpsWalkinAwardOverlaySpec = OverlaysManager.buildOverlaySpec(InstantWalkinSKOverlay.class);
        	gpsWalkinAwardOverlaySpec.locationId = locationId;
        	gpsWalkinAwardOverlaySpec.awardStoreLogo = currentLocationBeingLoitered.chainWhiteLogoImageUrl;
        	gpsWalkinAwardOverlaySpec.awardOverlayState = 0;
			OverlaysManager.getInstance().addOverlay(gpsWalkinAwardOverlaySpec);
		}
	}
	
	
	
	
	private void showOutOfRangeWalkinError(){
		if(gpsWalkinAwardOverlaySpec != null){
			gpsWalkinAwardOverlaySpec.awardIsOnline = true;
			// This assumes the context is still reachable. contextRef is a weak reference, so
			// get() may return null.
			gpsWalkinAwardOverlaySpec.awardErrorMessage = this.contextRef.get().getResources().getString(R.string.walkin_animation_not_close_enough_error_message);
			gpsWalkinAwardOverlaySpec.awardOverlayState = 1;
			OverlaysManager.getInstance().maybeUpdateCurrentOverlay(gpsWalkinAwardOverlaySpec);
		}
	}
	
	
	/**
	 * On failure, if the welcome is already on screen it turns into the out-of-range error.
	 * Otherwise the pending welcome is cancelled and the state is reset silently.
	 */
	private void validateCurrentGPSLocation(final Location gpsLocation){
		if(gpsLocationDidNotPassValidationCriteria( gpsLocation ) ){
			//after we log the error we can stop the timer and get on with our lives
			stopLoitering();
			if(gpsWalkinAwardOverlaySpec != null){
				showOutOfRangeWalkinError();
			}else{
				handler.removeCallbacks(walkinWelcomeRunnable);
				walkinWelcomeRunnable = null;
				clearState();
			}
		}
	}
	
	private void stopLoitering(){
		handler.removeCallbacks(loiteringRunnable);
		loiteringRunnable = null;
		isLoitering = false;
		skLocationManager.removeUpdates( this );
	}
	
	
	private boolean gpsLocationDidNotPassValidationCriteria(Location location){
		boolean ret = false;
		float []result = new float[ 1 ];
		android.location.Location.distanceBetween( currentLocationBeingLoitered.latitude, currentLocationBeingLoitered.longitude, location.getLatitude(), location.getLongitude(), result );
		float distance = result[ 0 ];
		double MAX_ACCURACY = this.clientFlagsManager.clientFlags.minGpsAccuracyForLoiterReading;
		// 1 marks a reading outside the loiter radius and 2 a reading whose accuracy radius is
		// larger than the flag. A reading outside the radius is recorded only as 1, even if it is
		// also inaccurate.
		if( distance > currentLocationBeingLoitered.loiterRadius){
			//reading is outside the loiter radius
			invalidReadings.add(1);
		}else if(location.getAccuracy() > MAX_ACCURACY){
			invalidReadings.add(2);
		}
		
		// Failure happens only when the count strictly exceeds the allowance. For example, with an
		// allowance of 2, the third bad reading fails the loiter.
		if(this.invalidReadings.size() > this.clientFlagsManager.clientFlags.maxOutOfBoundsReadingsAllowed){
			ret = true;
		}
		
		if(ret){
			SKAPI.ClientLogRecord clientLogRecord = getBaseClientLogRecord();
			clientLogRecord.eventType = 300005;
			clientLogRecord.gpsCheckinStatus = 1;
			clientLogRecord.totalLoiterTime = calculateTotalLoiterTime();
			skLogger.logPersistentEvent(clientLogRecord);
		}
		
		return ret;
		
	}
	
	
	/**
	 * Unsubscribing stops new triggers while the app is in the background; the session start event
	 * subscribes again. The checks run from the earliest phase to the latest to decide which
	 * status to log.
	 */
	private void handleAppBackground(){
		notificationCenter.removeObserver(this, "NearbyStoreNotifierLocationNearby");
		if(this.currentLocationBeingLoitered != null){
			SKAPI.ClientLogRecord clientLogRecord = getBaseClientLogRecord();
			clientLogRecord.eventType = 300006;
			clientLogRecord.totalLoiterTime = calculateTotalLoiterTime();
			//We don't show walkin errors in the background so we assess where we are in the session when the user went to background
			if(locationManagerUpdateTimeOutRunnable != null){
				cancelLoiterMonitoring();
				clientLogRecord.gpsCheckinStatus = 1;
				skLogger.logPersistentEvent(clientLogRecord);
			} else if(walkinWelcomeRunnable != null){
				handler.removeCallbacks(walkinWelcomeRunnable);
				walkinWelcomeRunnable = null;
				clientLogRecord.gpsCheckinStatus = 2;
				skLogger.logPersistentEvent(clientLogRecord);
			}else if(loiteringRunnable != null){
				// Here the welcome has already fired, so an overlay may exist. It is removed
				// because errors are not shown in the background.
				OverlaysManager.getInstance().removeOverlay(gpsWalkinAwardOverlaySpec);
				clientLogRecord.gpsCheckinStatus = 2;
				skLogger.logPersistentEvent(clientLogRecord);
			}else if(locationsCheckinRequest != null){
				OverlaysManager.getInstance().removeOverlay(gpsWalkinAwardOverlaySpec);
				this.apiManager.cancel(this.locationsCheckinRequest, this);
				clientLogRecord.gpsCheckinStatus = 3;
				skLogger.logPersistentEvent(clientLogRecord);
			}
			
			stopLoitering();
			clearState();
		}
		
	}
	
	/**
	 * This needs both currentLocationBeingLoitered and lastGPSLocation to be non-null, so it must
	 * be called before clearState.
	 */
	private SKAPI.ClientLogRecord getBaseClientLogRecord(){
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.locationId = currentLocationBeingLoitered.locationId;
		clientLogRecord.lat = this.lastGPSLocation.getLatitude();
		clientLogRecord.lng = this.lastGPSLocation.getLongitude();
		clientLogRecord.accuracy = (double) this.lastGPSLocation.getAccuracy();
		//Get the distance in meters
		float []result = new float[ 1 ];
		android.location.Location.distanceBetween( currentLocationBeingLoitered.latitude, currentLocationBeingLoitered.longitude, this.lastGPSLocation.getLatitude(), this.lastGPSLocation.getLongitude(), result );
		clientLogRecord.distance = new Integer((int)result[0]);
		clientLogRecord.numLoiterReadings = this.numGpsReadingsDuringLoiter;
		// This shares the live list, not a copy, so a later clearState empties it inside the
		// record.
		clientLogRecord.invalidReadings = this.invalidReadings;
		clientLogRecord.welcomeShown = this.gpsWalkinAwardOverlaySpec != null;
		return clientLogRecord;
	}
	
	
	private double calculateTotalLoiterTime(){
		long currentTime = System.currentTimeMillis();
		// If loiterStartTime has been reset to 0, this returns the seconds since the epoch.
		long timeDiffInMs = currentTime - this.loiterStartTime;
		double totalSecondsLoitering = timeDiffInMs / 1000.0;
		return totalSecondsLoitering;
	}
}
