/*
 * Decides when the device has arrived at a nearby check-in location and issues a walk-in request
 * for it. Fixes arrive through locationListener in handleLocationUpdate. If no nearby locations
 * are known yet, requestNearbyLocations fetches them and onResponse stores the list and checks the
 * current fix. Otherwise the fix goes straight through checkRadiiForGps to processLocation.
 * processLocation opens or closes a high-accuracy sensor by the scaled loiter radius, then
 * rebuilds per-location confidence scores under stateLock from the location history. It triggers a
 * walk-in, posted to the main thread, for the best location scoring at least MIN_CONFIDENCE.
 * Session start and end notifications attach and detach the listener, and stop tears everything
 * down.
 */
package location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.melmetro.app.R;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.CheckinLocation;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsRequest;
import com.melmetro.app.fetchers.api.skapi.GetNearbyCheckinLocationsResponse;
import com.melmetro.app.fetchers.api.skapi.LocationsCheckinRequest;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.presence.LocationUpdateListener;
import com.melmetro.sdk.sensor.LocationServicesSensor;
import com.melmetro.sdk.sensor.Reading;
import com.melmetro.sdk.sensor.ReadingListener;
import com.melmetro.sdk.sensor.Sensor;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.Status;
import com.melmetro.sdk.sensor.StatusListener;
import com.melmetro.utilities.GeoUtilities;
import app.api.FetchResultListener;
import app.presence.WalkinController;
import app.sdk.SdkHolder;
import network.ApiResponse2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class StoreNearbyNotifier implements INotificationObserver, FetchResultListener {

    //This is used to determine accuracy of location readings to be considered during confidence calculation.
    public static final Double MAX_ACCURACY_M = 5.0;
    public static final long LOCATION_TIMEOUT_MS = 5 * 60 * 1000;

    //Confidence a walkin area needs before a walkin is triggered for it
    public static final Double MIN_CONFIDENCE = 8.0;
    /**
     * Window of 600000 ms over which a reading's recency bonus in confidenceWeight falls from 1 to
     * 0.
     */
    public static final Double CONFIDENCE_DECAY_MS = 10 * 60 * 1000.0;
    /**
     * Static because highAccuracySensor is static, so all instances share one sensor and one lock.
     */
    public static final Object SENSOR_LOCK = new Object();


    public DeviceInfo deviceInfo;
    public NotificationCenter notificationCenter;
    /**
     * Set when a fetch is sent and cleared in onResponse and stop; while it is set, new requests
     * are only queued.
     */
    public boolean requestInFlight = false;
    public Object responseLock = new Object();
    /**
     * Every built request is queued, even when no call is sent; onResponse removes the answered
     * one, and stop cancels calls for each queued request.
     */
    public ConcurrentLinkedQueue<GetNearbyCheckinLocationsRequest> pendingRequests = new ConcurrentLinkedQueue<GetNearbyCheckinLocationsRequest>();
    /**
     * Null until the first successful response. handleLocationUpdate fetches only while this is
     * null, so an empty list does not start a fetch from that path.
     */
    public List<CheckinLocation> nearbyLocations;
    /**
     * Replaced by a new map on every recomputeConfidence, so scores never carry over between
     * calls.
     */
    public ConcurrentHashMap<CheckinLocation, ConfidenceEntry> confidenceByLocation;
    public Object stateLock = new Object();
    public AtomicBoolean insideWalkinArea = new AtomicBoolean(false);
    /**
     * Set by enableHighAccuracy. While it is true, entering and leaving a walk-in area leave the
     * sensor as it is.
     */
    public AtomicBoolean highAccuracyRequested = new AtomicBoolean(false);
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static and volatile so the double-checked locking in the start and stop methods sees writes
     * made under SENSOR_LOCK.
     */
    public static volatile LocationServicesSensor highAccuracySensor = null;
    public Handler handler;
    public WalkinController walkinController;
    /**
     * Kept as one reference so the same listener object can be removed in stop and on session end.
     */
    public final LocationUpdateListener locationListener = this::handleLocationUpdate;

    public StoreNearbyNotifier(DeviceInfo deviceInfo, NotificationCenter notificationCenter, WalkinController walkinController) {
        confidenceByLocation = new ConcurrentHashMap<>();
        this.deviceInfo = deviceInfo;
        this.notificationCenter = notificationCenter;

        this.walkinController = walkinController;
        // With no SDK client, no listener is registered here; a later session start event adds it.
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().addLocationUpdateListener(locationListener);
        }
        this.notificationCenter.addSyncObserver(this, "AppActivityManagerSessionStartEvent");
        this.notificationCenter.addSyncObserver(this, "AppActivityManagerSessionEndEvent");
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one.
        this.handler = new Handler();
    }

    private void postCheckin(final LocationsCheckinRequest request, CheckinLocation location) {
        walkinController.issueWalkinRequestWithLocation(request, location.chainId, location.locationId,
                2, location);
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Cleared before the type check, so a response of any request type allows the next fetch
        // to be sent.
        requestInFlight = false;

        if (request instanceof GetNearbyCheckinLocationsRequest) {
            pendingRequests.remove(request);
            if (response.success && response.data != null) {
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: nearby checkin locations response received");
                nearbyLocations = ((GetNearbyCheckinLocationsResponse) response.data).nearbyCheckinLocations;

                if (nearbyLocations.size() > 0) {
                    if (SdkHolder.getClient() != null) {
                        // Checks the current fix at once rather than waiting for the next location
                        // update.
                        checkRadiiForGps(SdkHolder.getClient().getLocationManager().getCurrentLocation());
                    }
                } else {
                    LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: no nearby checkin locations");
                }
            }

            // Waiters on responseLock are woken after every nearby-locations response, whether or
            // not it succeeded.
            synchronized (responseLock) {
                responseLock.notifyAll();
            }
        }
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        //Do nothing
    }

    public final void requestNearbyLocations() {
        Location location;
        if (SdkHolder.getClient() != null) {
            location = SdkHolder.getClient().getLocationManager().getCurrentLocation();
        } else {
            location = null;
        }

        // A request is built only when GPS check-ins are enabled and a fix exists; otherwise
        // nothing is queued or sent.
        if (AppConfig.getConfig().enableGpsCheckins) {
            if (location != null) {
                GetNearbyCheckinLocationsRequest request = new GetNearbyCheckinLocationsRequest();
                request.checkinType = 2;
                // The request carries the two values returned by getBucketCenter for the fix, not
                // the fix's raw coordinates.
                double[] bucketCenter = GeoUtilities.getBucketCenter(location.getLatitude(), location.getLongitude(), 8046.72);
                request.latitude = bucketCenter[0];
                request.longitude = bucketCenter[1];
                request.add = deviceInfo.getAdvertisingId();

                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: fetchNearbyCheckinLocations() make request");
                pendingRequests.add(request);
                // At most one call is started here at a time; requests added while one is in
                // flight stay queued and are not sent by this method.
                if (!requestInFlight) {
                    requestInFlight = true;
                    SKAPIRetrofit.getNearbyCheckinLocations(request, this);
                }
            }
        }
    }

    public final float distanceMeters(CheckinLocation location1, Location location2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in meters from the fix to the check-in
        // location into results[0].
        Location.distanceBetween(location2.getLatitude(), location2.getLongitude(),
                location1.latitude, location1.longitude, results);

        return results[0];
    }

    public final ArrayList<CheckinLocation> walkinAreasNear(Location location) {
        ArrayList<CheckinLocation> result = new ArrayList<>();
        for (CheckinLocation nearbyLocation : nearbyLocations) {
            double loiterRadiusMeters = 1.0 * nearbyLocation.loiterRadius;
            // The boundary is inclusive, so a fix exactly at the loiter radius counts as near.
            if (distanceMeters(nearbyLocation, location) <= loiterRadiusMeters) {
                result.add(nearbyLocation);
            }
        }
        return result;
    }

    public final void enterWalkinArea() {
        // compareAndSet lets only the outside-to-inside transition act; repeated calls while
        // inside do nothing.
        if (insideWalkinArea.compareAndSet(false, true)) {
            // When high accuracy was explicitly requested, the sensor is already open, so entering
            // changes nothing.
            if (!highAccuracyRequested.get()) {
                startHighAccuracySensor();
            }
        }
    }

    public final void exitWalkinArea() {
        // Leaving keeps the sensor open if enableHighAccuracy is still in effect.
        if (insideWalkinArea.compareAndSet(true, false)) {
            if (!highAccuracyRequested.get()) {
                stopHighAccuracySensor();
            }
        }
    }

    public final boolean isWithinLoiterRadius(Location location) {
        double loiterRadiusMultiplier = AppConfig.getConfig().loiterRadiusMultiplierForTracking;
        for (CheckinLocation nearbyLocation : nearbyLocations) {
            // Example: loiterRadius 50 with multiplier 2 counts any fix within 100 m as inside for
            // tracking, while walkinAreasNear uses the unscaled 50 m.
            double loiterRadiusMeters = (1.0 * nearbyLocation.loiterRadius) * loiterRadiusMultiplier;
            if (distanceMeters(nearbyLocation, location) <= loiterRadiusMeters) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accuracy sets a base weight. It is 3 at 5 m or better, 2 when accuracy is worse than 5 m but
     * within the loiter radius, and 1 otherwise. A fix no older than the decay window adds 1 minus
     * age/600000. Example: accuracy 4 m, age 150000 ms gives 3 + 0.75 = 3.75, and a fix older than
     * ten minutes gets only its base weight.
     */
    public final double confidenceWeight(CheckinLocation location, Location newLocation) {
        double confidence = 0;
        if (newLocation.getAccuracy() <= MAX_ACCURACY_M){
            confidence += 3;
        } else if (newLocation.getAccuracy() > MAX_ACCURACY_M
                && location.loiterRadius >= newLocation.getAccuracy()) {
            confidence += 2;
        } else {
            confidence += 1;
        }

        Long newLocationTime = newLocation.getTime();
        Long currentTime = System.currentTimeMillis();

        if (currentTime - newLocationTime <= CONFIDENCE_DECAY_MS) {
            long maxTime = currentTime - CONFIDENCE_DECAY_MS.longValue();
            // Dividing a long by the Double constant gives a fractional bonus rather than an
            // integer.
            confidence += (newLocationTime - maxTime) / CONFIDENCE_DECAY_MS;
        }
        return confidence;
    }

    public final void recomputeConfidence() {
        confidenceByLocation = new ConcurrentHashMap<>();
        if (SdkHolder.getClient() != null) {
            ArrayList<Location> locationHistory = SdkHolder.getClient().getLocationManager().getLocationReadingHistory();
            // An empty history is only logged and the loop below does nothing, leaving the map
            // empty; a null history returns with the map empty.
            if (locationHistory == null || locationHistory.size() == 0) {
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: location reading history empty");
                if (locationHistory == null) {
                    return;
                }
            }
            // Only logs; iteration over the history still runs.
            if (nearbyLocations == null || nearbyLocations.size() == 0) {
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: nearby checkin locations empty");

            }
            // History order matters. Each reading adds weight to the areas it falls within and
            // then takes 1 from every other area already scored. Example: two hits of 3.0 on area
            // A then a miss gives 3.0, 6.0, then 5.0.
            for (Location location : locationHistory) {
                ArrayList<CheckinLocation> walkinAreasForLocation = walkinAreasNear(location);
                updateConfidences(walkinAreasForLocation, location);
                decayConfidences(walkinAreasForLocation);
            }
        }
    }

    public final void evaluateWalkinArea(Location location) {
        if (confidenceByLocation.keySet() == null || confidenceByLocation.keySet().size() == 0) {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: walkin areas empty");
        }
        CheckinLocation key = null;
        for (CheckinLocation location1 : confidenceByLocation.keySet()) {
            ConfidenceEntry entry = confidenceByLocation.get(location1);
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: walkin area with chain id: " + location1.chainId + ", location id: " + location1.locationId + ", confidence value: " + entry.confidence);
            // Picks the highest confidence at or above MIN_CONFIDENCE. On an exact tie, the
            // location nearer to the current fix wins.
            if (entry.confidence >= MIN_CONFIDENCE
                    && (key == null
                    || entry.confidence > confidenceByLocation.get(key).confidence
                    || (entry.confidence == confidenceByLocation.get(key).confidence
                        && distanceMeters(location1, location) < distanceMeters(key, location)))) {
                key = location1;
            }
        }
        if (key != null) {
            // Sends the entry's stored reading, which is the history fix closest to that area, not
            // necessarily the current fix.
            triggerWalkin(key, confidenceByLocation.get(key).location);
        } else if (walkinController.isWalkinEnabled()) {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: No checkin location has high enough confidence value");
        }
    }

    public final void processLocation(Location location) {
        // Sensor state is updated before scoring and uses the scaled radius, not the unscaled one
        // used for confidence.
        if (isWithinLoiterRadius(location)) {
            enterWalkinArea();
        } else {
            exitWalkinArea();
        }
        // stateLock keeps one thread's map rebuild and evaluation from interleaving with
        // another's.
        synchronized (stateLock) {
            recomputeConfidence();
            evaluateWalkinArea(location);
        }
    }

    public final void startHighAccuracySensor() {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "StoreNearbyNotifier: requesting high accuracy location readings");

        // Double-checked locking: the unlocked check skips the lock in the common case, and the
        // check inside prevents two threads from both opening a sensor.
        if (highAccuracySensor == null) {
            synchronized (SENSOR_LOCK) {
                if (highAccuracySensor == null) {
                    // Without an SDK client the field stays null, so a later call can try again.
                    if (SdkHolder.getClient() != null) {
                        // Both listeners ignore everything; the effect is opening the sensor and
                        // setting the HIGH power and accuracy profile.
                        highAccuracySensor = SdkHolder.getClient().getSensorManager().open(LocationServicesSensor.class,
                                new ReadingListener() {
                                    @Override
                                    public void onRead(Sensor sensor, Reading reading) {
                                        // Readings are not used here
                                    }
                                },
                                new StatusListener() {
                                    @Override
                                    public void onStatusChanged(Sensor sensor, Status status) {
                                        // Don't need to know when this sensor's status changes
                                    }

                                    @Override
                                    public void onErrorReceived(Sensor sensor, SensorStatusError error) {
                                        // Don't care about these errors
                                    }
                                });
                        highAccuracySensor.setPowerAndAccuracyProfile(LocationServicesSensor.PowerAndAccuracyProfile.HIGH);
                    }
                }
            }
        }
    }

    public final void stopHighAccuracySensor() {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: stopped requesting high accuracy location readings");

        if (highAccuracySensor != null) {
            synchronized (SENSOR_LOCK) {
                if (highAccuracySensor != null) {
                    // Closed and cleared under the lock, so the next start opens a new sensor.
                    highAccuracySensor.close();
                    highAccuracySensor = null;
                }
            }
        }
    }

    public final void updateConfidences(ArrayList<CheckinLocation> walkinAreasForLocation, Location location) {
        for (CheckinLocation nearbyCheckinLocation : walkinAreasForLocation) {
            if (!confidenceByLocation.containsKey(nearbyCheckinLocation)) {
                // A newly seen area starts at 0 with this reading as its representative fix.
                confidenceByLocation.put(nearbyCheckinLocation, new ConfidenceEntry(0, location));
            } else {
                float currentDistance = distanceMeters(nearbyCheckinLocation, confidenceByLocation.get(nearbyCheckinLocation).location);
                // An existing entry keeps whichever reading lies closest to the area.
                if (distanceMeters(nearbyCheckinLocation, location) < currentDistance) {
                    confidenceByLocation.get(nearbyCheckinLocation).location = location;
                }
            }
            ConfidenceEntry entry = confidenceByLocation.get(nearbyCheckinLocation);
            double weight = confidenceWeight(nearbyCheckinLocation, location);
            // Adds this reading's weight, floored at 0.
            entry.confidence = Math.max(entry.confidence + weight, 0.0);
        }
    }

    public final void decayConfidences(ArrayList<CheckinLocation> walkinAreasForLocation) {
        for (CheckinLocation location : confidenceByLocation.keySet()) {
            // Areas already scored but missed by this reading lose 1, floored at 0; for example
            // 2.5 becomes 1.5 and 0.4 becomes 0.
            if (!walkinAreasForLocation.contains(location)) {
                confidenceByLocation.get(location).confidence = Math.max(confidenceByLocation.get(location).confidence - 1.0, 0.0);
            }
        }
    }

    public void triggerWalkin(final CheckinLocation checkinLocation, Location location) {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: triggering walkin for chain id: " + checkinLocation.chainId + ", location id: " + checkinLocation.locationId + ", from gps location: "+ location.getLatitude() + ", " + location.getLongitude());

        long currentTimestamp = System.currentTimeMillis();
        final LocationsCheckinRequest request = new LocationsCheckinRequest();
        request.lat = location.getLatitude();
        request.lng = location.getLongitude();
        request.accuracy = (double) location.getAccuracy();
        request.coordTimestamp = location.getTime();
        // coordTimestamp is the fix's own time, and currTimestamp is when this request was built.
        request.currTimestamp = currentTimestamp;
        request.add = deviceInfo.getAdvertisingId();
        request.checkinType = 2;
        request.locationId = checkinLocation.locationId;
        request.carrier = deviceInfo.getCarrierName();
        request.kcid = deviceInfo.getKcid(R.raw.melmetro_prefs);
        if (walkinController.isWalkinEnabled()) {
            request.checkinStarter = 2;
        } else {
            request.checkinStarter = 1;
        }

        // The request is built on the calling thread, but the walk-in call runs on the main
        // thread.
        mainHandler.post(() -> postCheckin(request, checkinLocation));
    }

    /**
     * Mutable: updateConfidences changes confidence and location in place on the map's entry.
     */
    public static class ConfidenceEntry {
        public double confidence;
        public Location location;

        public ConfidenceEntry(double confidence, Location location) {
            this.confidence = confidence;
            this.location = location;
        }
    }

    public void handleLocationUpdate(Location location) {
        // Proceeds when manual walk-in is enabled or the feature flag has not disabled automatic
        // check-in; otherwise the fix is only logged.
        if (walkinController.isWalkinEnabled() || !FeatureFlagHelper.isWalkinAutomaticCheckInDisabled()) {
            if (location == null || !AppConfig.getConfig().enableGpsCheckins) {
                return;
            }

            // A non-empty list is evaluated, a null list triggers a fetch, and an empty list does
            // neither.
            if (nearbyLocations != null && nearbyLocations.size() > 0) {
                checkRadiiForGps(location);
            } else if (nearbyLocations == null) {
                requestNearbyLocations();
            }
        } else {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: handleLocationUpdate() from automatic when manual only enabled");
            return;
        }
    }

    public final void checkRadiiForGps(Location location) {
        if (location == null) {
            return;
        }

        // Repeats the gate from handleLocationUpdate because onResponse calls this method
        // directly.
        if (walkinController.isWalkinEnabled() || !FeatureFlagHelper.isWalkinAutomaticCheckInDisabled()) {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(),
                    String.format(Locale.US, "CHECKIN: StoreNearbyNotifier: attempting %s walkin",
                            walkinController.isWalkinEnabled() ? "manual" : "automatic"));
            processLocation(location);
        } else {
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: StoreNearbyNotifier: checkRadiiForGPSCheckin() from automatic when manual only enabled");
            return;
        }
    }

    public void stop() {
        if (SdkHolder.getClient() != null) {
            SdkHolder.getClient().getLocationManager().removeLocationUpdateListener(locationListener);
        }
        notificationCenter.removeObserver(this);
        handler.removeCallbacksAndMessages(null);
        handler = null;

        // Cancels calls for every queued request and clears the in-flight flag so a later fetch
        // can be sent.
        Iterator<GetNearbyCheckinLocationsRequest> iter = pendingRequests.iterator();
        while (iter.hasNext()) {
            GetNearbyCheckinLocationsRequest request = iter.next();
            RetrofitUtils.cancelCallsFor(request);
            requestInFlight = false;
        }
    }

    public final void enableHighAccuracy() {
        // Only the first call after a disable acts; repeated calls do nothing.
        boolean shouldRequestHighAccuracy = highAccuracyRequested.compareAndSet(false, true);
        if (shouldRequestHighAccuracy) {
            // Inside a walk-in area the sensor is already open from enterWalkinArea, so it is not
            // opened again.
            boolean shouldRequestHighAccuracyNow = !insideWalkinArea.get();
            if (shouldRequestHighAccuracyNow) {
                startHighAccuracySensor();
            }
        }
    }

    public void disableHighAccuracy() {
        boolean shouldStopRequestingHighAccuracy = highAccuracyRequested.compareAndSet(true, false);
        if (shouldStopRequestingHighAccuracy) {
            // Inside an area the sensor stays open. With the flag now cleared, exitWalkinArea
            // closes it on leaving.
            boolean shouldStopRequestingHighAccuracyNow = !insideWalkinArea.get();
            if (shouldStopRequestingHighAccuracyNow) {
                stopHighAccuracySensor();
            }
        }
    }

    @Override
    public void onNotification(String name, HashMap<String, Object> args) {
        if (name.equals("AppActivityManagerSessionStartEvent")) {
            if (SdkHolder.getClient() != null) {
                SdkHolder.getClient().getLocationManager().addLocationUpdateListener(locationListener);
            }
            // Session start reattaches the listener and also fetches at once, replacing
            // nearbyLocations when the response arrives.
            requestNearbyLocations();
        } else if (name.equals("AppActivityManagerSessionEndEvent")) {
            if (SdkHolder.getClient() != null) {
                SdkHolder.getClient().getLocationManager().removeLocationUpdateListener(locationListener);
            }
        }
    }

}
