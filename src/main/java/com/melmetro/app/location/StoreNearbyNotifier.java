/*
 * Watches device location during an app session and tells observers when the device is inside the
 * loiter radius of a nearby check-in location. On session start it registers for location updates
 * and fetches nearby locations for the last known position. completedResponse stores those
 * locations and checks the radii. Each later location update recomputes distances and posts
 * LOCATION_NEARBY for the closest location inside its loiter radius. It also logs each location
 * inside the wider tracking radius and arms a Handler timer that repeats the check. Session end
 * unregisters the listener and pauses that timer until the next session start.
 */
package com.melmetro.app.location;

import android.location.Location;
import android.os.Handler;

import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.CheckinLocation;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsResponse;

public class StoreNearbyNotifier implements ILocationCallback, INotificationObserver, IAPICallback {

    /**
     * This event name is posted through NotificationCenter. Its args carry "location", the
     * CheckinLocation, and "gpsLocation", the device Location.
     */
    public static final String LOCATION_NEARBY = "NearbyStoreNotifierLocationNearby";

    private LocationNotifier locationNotifier;

    private APIManager apiManager;

    private NotificationCenter notificationCenter;

    /**
     * This is non-null only while a fetch is in flight. It guards against starting a second fetch
     * and identifies the matching response in completedResponse.
     */
    private GetNearbyCheckinLocationsRequest nearbyCheckinLocationsRequest;

    /**
     * This is null until the first successful fetch, and each later successful fetch replaces it
     * wholesale.
     */
    private ArrayList<CheckinLocation> nearbyCheckinLocations;

    private ClientFlagsManager clientFlagsManager;

    private SKLogger skLogger;

    private DeviceInfo deviceInfo;

    private Handler handler;

    /**
     * This is non-null while a tracking-radius check is scheduled. checkRadiiForGPSCheckin arms a
     * new timer only when this is null.
     */
    private Runnable trackingRadiusRunnable;

    /**
     * Set when a fetch of the nearby locations could not be started, so that
     * a later location update tries the fetch again.
     */
    private boolean retry;

    /**
     * Set when a session ends with a timer pending, so that the next session start re-arms it.
     */
    private boolean shouldRestartTrackingRadiusTimer;

    public StoreNearbyNotifier(LocationNotifier locationNotifier,
            APIManager apiManager, ClientFlagsManager clientFlagsManager,
            SKLogger skLogger, DeviceInfo deviceInfo,
            NotificationCenter notificationCenter) {
        this.apiManager = apiManager;
        this.clientFlagsManager = clientFlagsManager;
        this.skLogger = skLogger;
        this.deviceInfo = deviceInfo;
        this.locationNotifier = locationNotifier;
        this.notificationCenter = notificationCenter;

        this.locationNotifier.registerListener(this);
        this.notificationCenter.addObserver(this,
                "AppActivityManagerSessionStartEvent");
        this.notificationCenter.addObserver(this,
                "AppActivityManagerSessionEndEvent");

        // A no-argument Handler binds to the looper of the constructing thread, so timer callbacks
        // run on that thread.
        handler = new Handler();
    }

    public void destroy() {
        this.locationNotifier.unregisterListener(this);
        this.notificationCenter.removeObserver(this);
        handler.removeCallbacksAndMessages(null);
        handler = null;
        apiManager.cancel(nearbyCheckinLocationsRequest, this);
    }

    @Override
    public void onLocationReceived(Location location) {
        if (clientFlagsManager.clientFlags.enableGpsCheckins) {
            // Once locations are loaded, updates only check radii. A fetch happens here only after
            // an earlier attempt could not start, so no request is sent on every update.
            if (null != nearbyCheckinLocations && nearbyCheckinLocations.size() > 0) {
                checkRadiiForGPSCheckin(location);
            } else if (retry) {
                fetchNearbyGPSCheckinLocations();
            }
        }
    }

    @Override
    public void onLocationFailed(int locationFailedReason) {
    }

    @Override
    public Integer getLocationFailedClientLogEventType(int locationFailedReason) {
        return null;
    }

    @Override
    public Integer getLocationFailedErrorAlertMessageId(int locationFailedReason) {
        return null;
    }

    private void fetchNearbyGPSCheckinLocations() {
        Location lastLocation = locationNotifier.getLastLocation();
        // A fetch starts only when there is a known position, the feature is enabled and no
        // request is already in flight. Otherwise retry makes the next location update try again.
        if (null != lastLocation &&
                clientFlagsManager.clientFlags.enableGpsCheckins &&
                null == nearbyCheckinLocationsRequest) {
            nearbyCheckinLocationsRequest = new GetNearbyCheckinLocationsRequest();
            nearbyCheckinLocationsRequest.checkinType = 2;
            nearbyCheckinLocationsRequest.latitude = lastLocation.getLatitude();
            nearbyCheckinLocationsRequest.longitude = lastLocation.getLongitude();
            nearbyCheckinLocationsRequest.add = deviceInfo.getAdd();
            nearbyCheckinLocationsRequest.accuracy = (double) lastLocation.getAccuracy();
            nearbyCheckinLocationsRequest.coordTimestamp = lastLocation.getTime();
            apiManager.fetch(nearbyCheckinLocationsRequest, this);
        } else {
            retry = true;
        }
    }

    @Override
    public void receivedResponse(IAPIObject request, DataResponse response) {
    }

    @Override
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Reference comparison ties the response to the in-flight request. The field is cleared on
        // any outcome so another fetch can start, but only success clears retry.
        if (request == nearbyCheckinLocationsRequest) {
            nearbyCheckinLocationsRequest = null;
            if (response.success && null != response.responseData) {
                retry = false;
                GetNearbyCheckinLocationsResponse nearbinCheckinLocationsResponse =
                        (GetNearbyCheckinLocationsResponse)response.responseData;
                nearbyCheckinLocations =
                        (ArrayList<CheckinLocation>) nearbinCheckinLocationsResponse.nearbyCheckinLocations;
                // Radii are checked against the last known location right away instead of waiting
                // for the next update.
                if (nearbyCheckinLocations.size() > 0) {
                    checkRadiiForGPSCheckin();
                }
            }
        }
    }

    private void checkRadiiForGPSCheckin() {
        checkRadiiForGPSCheckin(locationNotifier.getLastLocation());
    }

    /**
     * Worked example: with loiterRadius 100 m and loiterRadiusMultiplierForTracking 2, take a
     * device 150 m away. It is outside the loiter radius, so LOCATION_NEARBY is not posted. It is
     * inside the 200 m tracking radius, so an event is logged and the timer is armed.
     */
    private void checkRadiiForGPSCheckin(Location currentLocation) {
        if (null != currentLocation) {
            boolean shouldNotifyGPSController = false;
            CheckinLocation currentLoiteringStoreLocation = null;
            double distanceToLoiteringStoreLocation = Double.MAX_VALUE;
            boolean shouldSetupTrackingRadiusAlarm = false;
            for (CheckinLocation checkinLocation: nearbyCheckinLocations) {
                double loiterRadius = checkinLocation.loiterRadius;
                float[] results = new float[1];
                Location.distanceBetween(currentLocation.getLatitude(),
                        currentLocation.getLongitude(),
                        checkinLocation.latitude, checkinLocation.longitude, results);
                float distance = results[0];
                if (distance <= loiterRadius) {
                    // Only the nearest loiter match is kept. If locations at 80 m and 40 m both
                    // qualify, the one at 40 m is reported.
                    if (distance < distanceToLoiteringStoreLocation) {
                        shouldNotifyGPSController = true;
                        currentLoiteringStoreLocation = checkinLocation;
                        distanceToLoiteringStoreLocation = distance;
                    }
                }
                double trackingRadiusFactor = clientFlagsManager.clientFlags.loiterRadiusMultiplierForTracking;
                // Unlike the loiter check, every location inside its tracking radius is logged,
                // not just the nearest.
                if (distance <= (trackingRadiusFactor * loiterRadius)) {
                    shouldSetupTrackingRadiusAlarm = true;
                    SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
                    clientLogRecord.eventType = 300004;
                    clientLogRecord.locationId = checkinLocation.locationId;
                    clientLogRecord.lat = currentLocation.getLatitude();
                    clientLogRecord.lng = currentLocation.getLongitude();
                    clientLogRecord.accuracy = (double) currentLocation.getAccuracy();
                    clientLogRecord.distance = (int)distance;
                    skLogger.logPersistentEvent(clientLogRecord);
                }

            }
            if (shouldNotifyGPSController) {
                HashMap<String, Object> args = new HashMap<String, Object>();
                args.put("location", currentLoiteringStoreLocation);
                args.put("gpsLocation", currentLocation);
                notificationCenter.notifyEvent(LOCATION_NEARBY, args);
            }
            if (shouldSetupTrackingRadiusAlarm && null == trackingRadiusRunnable) {
                setupTrackingRadiusTimer();
            }
        }
    }

    private void setupTrackingRadiusTimer() {
        // The flag value is in seconds, so 60 gives a 60000 ms delay.
        long trackingRadiusWakeupInterval = clientFlagsManager.clientFlags.trackingRadiusRefreshInterval.longValue();
        trackingRadiusRunnable = new Runnable() {
            @Override
            public void run() {
                checkTrackingRadii();
            }
        };
        handler.postDelayed(trackingRadiusRunnable, trackingRadiusWakeupInterval*1000);
    }

    public void checkTrackingRadii() {
        // The runnable is cleared first so that the check below can arm a fresh timer. The check
        // therefore keeps repeating while the device stays inside some tracking radius.
        handler.removeCallbacks(trackingRadiusRunnable);
        trackingRadiusRunnable = null;
        onLocationReceived(locationNotifier.getLastLocation());
    }

    public void removeNearbyCheckinLocation(CheckinLocation locationToBeRemoved) {
        // Matches by locationId and removes only the first match. The break is needed because
        // removing from an ArrayList inside its for-each loop throws
        // ConcurrentModificationException on the next step. The list must already be loaded.
        for (CheckinLocation nearbyCheckinLocation: nearbyCheckinLocations) {
            if (nearbyCheckinLocation.locationId.equals(locationToBeRemoved.locationId)) {
                nearbyCheckinLocations.remove(nearbyCheckinLocation);
                break;
            }
        }
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        if (event.equals("AppActivityManagerSessionStartEvent")) {
            locationNotifier.registerListener(this);
            // This restarts the timer paused at session end, which had already nulled
            // trackingRadiusRunnable.
            if (shouldRestartTrackingRadiusTimer) {
                setupTrackingRadiusTimer();
                shouldRestartTrackingRadiusTimer = false;
            }
            // Each session start attempts a fresh fetch for the current position.
            fetchNearbyGPSCheckinLocations();
        } else if (event.equals("AppActivityManagerSessionEndEvent")) {
            // Only a timer that was pending is remembered. If none was scheduled, nothing is
            // resumed at the next session.
            if (null != trackingRadiusRunnable) {
                handler.removeCallbacks(trackingRadiusRunnable);
                trackingRadiusRunnable = null;
                shouldRestartTrackingRadiusTimer = true;
            }
            locationNotifier.unregisterListener(this);
        }
    }

    public boolean getShouldRestartTrackingRadiusTimer() {
        return shouldRestartTrackingRadiusTimer;
    }

    public GetNearbyCheckinLocationsRequest getNearbyCheckinLocationsRequest() {
        return nearbyCheckinLocationsRequest;
    }

    public Runnable getTrackingRadiusRunnable() {
        return trackingRadiusRunnable;
    }

    /**
     * Returns the live list, so changes a caller makes affect later radius checks.
     */
    public ArrayList<CheckinLocation> getNearbyCheckinLocations() {
        return nearbyCheckinLocations;
    }
}
