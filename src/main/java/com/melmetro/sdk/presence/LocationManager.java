/*
 * Keeps a process-wide current location fed by a LocationServicesSensor and shares it with
 * listeners. initialize must run before getInstance. Construction opens the sensor, applies its
 * last reading and restores any location saved in SharedPreferences. Each sensor reading updates
 * the volatile cache and notifies persistent listeners. It also completes and drops the one-shot
 * listeners queued by initiateLocationUpdate, records the fix in a 20-minute history and schedules
 * a save on a single background thread. getLocationOrTriggerUpdate answers from the cache when it
 * can and otherwise queues a one-shot request. Static counters time that path.
 */
package com.melmetro.sdk.presence;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.format.DateUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.sensor.GoogleApiClientProvider;
import com.melmetro.sdk.sensor.LocationServicesReading;
import com.melmetro.sdk.sensor.LocationServicesSensor;
import com.melmetro.sdk.sensor.ReadingListener;
import com.melmetro.sdk.sensor.Sensor;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.Status;
import com.melmetro.sdk.sensor.StatusListener;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LocationManager {
    /**
     * Provider name given to locations rebuilt from SharedPreferences in
     * loadCurrentLocationFromDisk.
     */
    private static final String LOCATION_PROVIDER_TAG = "SDK Persistence";

    private static final long MAX_LOCATION_READING_VALID_TIME = DateUtils.MINUTE_IN_MILLIS * 20;

    /**
     * Values are stored as strings via Double/Float.toString and parsed back on load; a restore
     * needs all three keys present.
     */
    private static final String PERSISTED_ACCURACY_KEY = "persisted_accuracy";
    private static final String PERSISTED_LATITUDE_KEY = "persisted_latitude";
    private static final String PERSISTED_LONGITUDE_KEY = "persisted_longitude";

    private static final String SHARED_PREFS_NAME = "LocationManagerPrefs";
    private static final Object InstanceLock = new Object();

    /**
     * Start time of the open getLocationOrTriggerUpdate wait, with 0 meaning none is open;
     * numInterruptions counts further calls made while it is open. Both are reset after each
     * reading or cache hit.
     */
    private static volatile long startTimeLastCallToGetLocation;
    private static volatile long numInterruptions;

    /**
     * This lock only serializes the check-then-add and check-then-remove in
     * add/removeLocationUpdateListener; iteration elsewhere relies on the concurrent queue.
     */
    private final Object locationUpdateListenersLock = new Object();
    private final ConcurrentLinkedQueue<LocationUpdateListener> locationUpdateListeners =
            new ConcurrentLinkedQueue<LocationUpdateListener>();
    /**
     * Latest known location from a sensor reading or from disk; it is handed out only as a copy,
     * through makeCopyOfLocation.
     */
    private volatile Location location = null;

    private final Object initiateUpdateListenersLock = new Object();
    /**
     * One-shot listeners: the next reading notifies each one in handleLocationUpdate, then removes
     * it.
     */
    private final ConcurrentLinkedQueue<LocationUpdateListener> initiateUpdateListeners =
            new ConcurrentLinkedQueue<LocationUpdateListener>();

    /**
     * A single thread, so queued disk saves run one at a time in submission order.
     */
    private final Executor callbacksExecutor = Executors.newSingleThreadExecutor();

    private boolean allowNetworkActivity = false;

    private final GoogleApiClient googleApiClient;
    private final LocationRequest locationRequest;
    private final SharedPreferences sharedPreferences;
    private final Context context;

    /**
     * Guarded by updateLocationReadingHistoryLock; appended on each reading and pruned by age.
     */
    private final ArrayList<Location> locationReadingHistory = new ArrayList<>();

    private final Object updateLocationReadingHistoryLock = new Object();

    /**
     * Order: the cache and persistent listeners are updated first, then one-shot listeners get the
     * same fix, then the history is appended and pruned.
     */
    private final ReadingListener readingListener = new ReadingListener<LocationServicesReading>() {
        @Override
        public void onRead(Sensor sensor, LocationServicesReading locationServicesReading) {
            handleLocationServicesReading(locationServicesReading);
            handleLocationUpdate(locationServicesReading);
            addLocationReadingToHistory(locationServicesReading.getLocation());
            removeOldReadingsFromHistory();

        }
    };

    /**
     * Only logs sensor errors and status changes; cached state is untouched.
     */
    private final StatusListener statusListener = new StatusListener() {
        @Override
        public void onErrorReceived(Sensor sensor, SensorStatusError sensorStatusError) {
            LoggerManager.getInstance().getHelper()
                    .error(Area.PRESENCE.getValue(), "LocationManager: error [%1$s]", sensorStatusError);
        }

        @Override
        public void onStatusChanged(Sensor sensor, Status status) {
            LoggerManager.getInstance().getHelper()
                    .info(Area.PRESENCE.getValue(), "LocationManager: status update [%1$s]", status);
        }
    };

    /**
     * Published by double-checked locking in initialize; volatile makes the fully built instance
     * visible to other threads.
     */
    private static volatile LocationManager Instance;

    private final LocationServicesSensor locationServicesSensor;
    private ConfigurationProvider configurationProvider;

    public static LocationManager getInstance() {
        // Reads the volatile field once into a local, so the null check and the return see the
        // same value.
        final LocationManager locationManager = Instance;
        if (locationManager == null) {
            throw new IllegalStateException("initialize() must be called before getInstance()");
        }
        return locationManager;
    }

    /**
     * The sensor is opened before its last reading is applied, and the disk load runs last, so a
     * saved location overrides the sensor's last reading.
     */
    private LocationManager(final Context context,
                            final AppStateProvider appStateProvider,
                            final ConfigurationProvider configurationProvider) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        // This SensorManager is the sensor package's class, not the presence interface of the same
        // name, hence the full name.
        com.melmetro.sdk.sensor.SensorManager.initialize(context, appStateProvider, configurationProvider);
        locationServicesSensor = com.melmetro.sdk.sensor.SensorManager.getInstance()
                .open(LocationServicesSensor.class, readingListener, statusListener);

        locationServicesSensor.setPowerAndAccuracyProfile(LocationServicesSensor.PowerAndAccuracyProfile.MEDIUM);
        handleLocationServicesReading(locationServicesSensor.getLastReading());
        locationRequest =
                LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(1000L).setFastestInterval(1000L);

        this.context = context;

        // Build a googleApiClient for fused location updates
        googleApiClient = GoogleApiClientProvider.createGoogleApiClient(context, LocationServices.API);
        this.configurationProvider = configurationProvider;
        loadCurrentLocationFromDisk();
    }

    /**
     * Each persistent listener gets its own copy, so a listener that changes its Location affects
     * neither the others nor the cache.
     */
    private void handleLocationServicesReading(final LocationServicesReading locationServicesReading) {
        if (null != locationServicesReading) {
            this.location = locationServicesReading.getLocation();
            for (final LocationUpdateListener listener : this.locationUpdateListeners) {
                listener.onLocationUpdated(makeCopyOfLocation(location));
            }
        }
        // A save is scheduled even for a null reading; the background task skips writing while no
        // location is cached.
        saveCurrentLocationToDisk();
    }

    private void handleLocationUpdate(final LocationServicesReading locationServicesReading) {
        if (null != locationServicesReading) {

            // Log the duration of the call to initiate location update
            if (startTimeLastCallToGetLocation > 0) {
                final long duration = System.currentTimeMillis() - startTimeLastCallToGetLocation;
                LoggerManager.getInstance().getHelper()
                        .info(Area.PRESENCE.getValue(), "LocationManager: handleLocationUpdate callback  duration:[%1$d] interruptions:[%2$d]",
                        duration, numInterruptions);
            }

            this.location = locationServicesReading.getLocation();

            // Notified listeners are collected and removed after the loop, so each one-shot
            // listener present is called once for this reading.
            ConcurrentLinkedQueue<LocationUpdateListener> listenersToRemove = new ConcurrentLinkedQueue<>();

            synchronized (initiateUpdateListenersLock) {
                for (LocationUpdateListener listener : initiateUpdateListeners) {
                    try {
                        listener.onLocationUpdated(makeCopyOfLocation(location));
                    } catch (Exception e) {
                        LoggerManager.getInstance().getHelper()
                                .error(Area.PRESENCE.getValue(), e, "LocationManager: LocationUpdateListener.onLocationUpdated() callback failed.");
                    }
                    listenersToRemove.add(listener);
                }

                initiateUpdateListeners.removeAll(listenersToRemove);
            }
        }

        // Reset the tracking variables
        numInterruptions = 0;
        startTimeLastCallToGetLocation = 0;
    }

    public static void initialize(final Context context,
                                  final AppStateProvider appStateProvider,
                                  final ConfigurationProvider configurationProvider) {
        // Arguments are validated before the instance check, so bad arguments throw even after
        // initialization. Later valid calls are ignored and keep the first context and providers.
        if (null == context) {
            throw new IllegalArgumentException("'context' can not be null");
        }

        if (null == appStateProvider) {
            throw new IllegalArgumentException("'appStateProvider' can not be null");
        }

        if (null == configurationProvider) {
            throw new IllegalArgumentException("'settings' can not be null");
        }

        // The outer check avoids locking once an instance exists; the inner one stops two racing
        // threads from both constructing.
        if (null == Instance) {
            synchronized (InstanceLock) {
                if (null == Instance) {
                    Instance = new LocationManager(context, appStateProvider, configurationProvider);
                }
            }
        }
    }

    private void loadCurrentLocationFromDisk() {
        LoggerManager.getInstance().getHelper()
                .info(Area.PRESENCE.getValue(),"LocationManager: Loading current location from disk.");

        final String persistedLatitude = sharedPreferences.getString(PERSISTED_LATITUDE_KEY, null);
        final String persistedLongitude = sharedPreferences.getString(PERSISTED_LONGITUDE_KEY, null);
        final String persistedAccuracy = sharedPreferences.getString(PERSISTED_ACCURACY_KEY, null);

        // Restores only when all three values exist; the rebuilt Location carries no time. A
        // successful restore also asks the sensor for a fresh fix.
        if (null != persistedLatitude && null != persistedLongitude && null != persistedAccuracy) {
            final Location location = new Location(LOCATION_PROVIDER_TAG);
            location.setLatitude(Double.parseDouble(persistedLatitude));
            location.setLongitude(Double.parseDouble(persistedLongitude));
            location.setAccuracy(Float.parseFloat(persistedAccuracy));

            this.location = location;

            locationServicesSensor.initiateLocationUpdate();
        }
    }

    /**
     * Returns null for null input, otherwise a new Location built with the copy constructor.
     */
    private static Location makeCopyOfLocation(final Location location) {
        Location result = null;
        if (null != location) {
            result = new Location(location);
        }
        return result;
    }

    private void removeOldReadingsFromHistory() {
        synchronized (updateLocationReadingHistoryLock) {
            final ArrayList<Location> locationsToRemove = new ArrayList<>();
            for (Location currentReading : locationReadingHistory) {
                // Example: at the 1,200,000 ms limit, a reading timed 1,300,000 ms ago is removed
                // and one timed 600,000 ms ago is kept.
                if (System.currentTimeMillis() - currentReading.getTime() > MAX_LOCATION_READING_VALID_TIME) {
                    locationsToRemove.add(currentReading);
                }
            }

            locationReadingHistory.removeAll(locationsToRemove);
        }
    }

    private void saveCurrentLocationToDisk() {
        //fire and forget disk work
        callbacksExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The location is read when the task runs, not when it is scheduled, so a burst of
                // readings may save the latest value several times.
                final Location currentLocation = getCurrentLocation();
                if (null != currentLocation) {
                    LoggerManager.getInstance().getHelper()
                            .info(Area.PRESENCE.getValue(),"LocationManager: Saving current location to disk.");
                    final SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();

                    sharedPrefsEditor.putString(PERSISTED_LATITUDE_KEY, Double.toString(currentLocation.getLatitude()));
                    sharedPrefsEditor.putString(PERSISTED_LONGITUDE_KEY, Double.toString(currentLocation.getLongitude()));
                    sharedPrefsEditor.putString(PERSISTED_ACCURACY_KEY, Float.toString(currentLocation.getAccuracy()));

                    // apply() updates the in-memory prefs at once and writes to disk
                    // asynchronously.
                    sharedPrefsEditor.apply();
                }
            }
        });

    }

    /**
     * Add location to a list of past locations.
     *
     * @param location The location reading to add to history
     */
    public void addLocationReadingToHistory(final Location location) {
        synchronized (updateLocationReadingHistoryLock) {
            locationReadingHistory.add(location);
        }
    }

    /**
     * Registers a LocationUpdateListener to be notified whenever the current location of the user changes.
     *
     * @param listener The LocationUpdateListener to be registered.
     */
    public void addLocationUpdateListener(final LocationUpdateListener listener) {
        // The unlocked contains() is a fast path; the recheck under the lock prevents duplicates
        // when two threads add the same listener.
        if (!locationUpdateListeners.contains(listener)) {
            synchronized (locationUpdateListenersLock) {
                if (!locationUpdateListeners.contains(listener)) {
                    locationUpdateListeners.add(listener);
                }
            }
        }
    }

    /**
     * Marks network activity as allowed for the LocationManager.
     */
    public void allowNetworkActivity() {
        allowNetworkActivity = true;
    }

    /**
     * Cancels location update for the specified LocationUpdateListener
     *
     * @param initiateUpdateListener the LocationUpdateListener for which updates are to be cancelled
     */
    public void cancelLocationUpdate(final LocationUpdateListener initiateUpdateListener) {
        // Removing a listener before the next reading stops handleLocationUpdate from calling it;
        // a sensor update already requested is not cancelled here.
        if (initiateUpdateListeners.contains(initiateUpdateListener)) {
            synchronized (initiateUpdateListenersLock) {
                if (initiateUpdateListeners.contains(initiateUpdateListener)) {
                    initiateUpdateListeners.remove(initiateUpdateListener);
                }
            }
        }
    }

    /**
     * Marks network activity as no longer allowed for the LocationManager.
     */
    public void disallowNetworkActivity() {
        allowNetworkActivity = false;
    }

    /**
     * Returns the last-known location as a best-guess.
     *
     * @return the current location.
     */
    public Location getCurrentLocation() {
        // Returns a copy, or null when neither a reading nor a saved location exists yet.
        return makeCopyOfLocation(location);
    }

    /**
     * Delivers the cached location if there is one, otherwise triggers a location update.
     *
     * @param initiateUpdateListener the LocationUpdateListener to be notified of the eventual location
     *                               update.
     */
    public void getLocationOrTriggerUpdate(final LocationUpdateListener initiateUpdateListener) {
        if (null == initiateUpdateListener) {
            throw new IllegalArgumentException("LocationManager: LocationUpdateListener cannot be null.");
        }

        // Record the duration and interruption of call to initiate location update
        if (0 == startTimeLastCallToGetLocation) {
            startTimeLastCallToGetLocation = System.currentTimeMillis();
        } else {
            numInterruptions++;
        }

        final Location currentLocation = getCurrentLocation();

        // Handle return of cached location
        if (null != currentLocation) {

            // Log the duration of the call to initiate location update
            if (startTimeLastCallToGetLocation > 0) {
                final long duration = System.currentTimeMillis() - startTimeLastCallToGetLocation;
                LoggerManager.getInstance().getHelper()
                        .info(Area.PRESENCE.getValue(), "LocationManager: getLocationOrTriggerUpdate cached  duration:[%1$d] interruptions:[%2$d]",
                        duration, numInterruptions);
            }

            // Reset the tracking variables
            numInterruptions = 0;
            startTimeLastCallToGetLocation = 0;

            initiateUpdateListener.onLocationUpdated(currentLocation);
        }
        // Handle location update and callback
        else {
            // With no cache, the listener is queued and fires on the next sensor reading, on the
            // thread that delivers it.
            initiateLocationUpdate(initiateUpdateListener);
        }
    }

    /**
     * Retrieve a copy of the past read locations to use.
     *
     * @return the past read locations available
     */
    public ArrayList<Location> getLocationReadingHistory() {
        // Copies each entry under the lock, so callers can iterate and modify the result without
        // racing reading updates.
        ArrayList<Location> locationHistory = new ArrayList<>();
        synchronized (updateLocationReadingHistoryLock) {
            for (Location currentReading : locationReadingHistory) {
                locationHistory.add(new Location(currentReading));
            }
        }
        return locationHistory;
    }

    /**
     * Requests a location update. The listener is notified once with the next reading and then removed.
     *
     * @param initiateUpdateListener the LocationUpdateListener to be notified of the update
     */
    public void initiateLocationUpdate(final LocationUpdateListener initiateUpdateListener) {
        // Duplicate registrations are collapsed, but the sensor is asked for an update on every
        // call.
        if (!initiateUpdateListeners.contains(initiateUpdateListener)) {
            synchronized (initiateUpdateListenersLock) {
                if (!initiateUpdateListeners.contains(initiateUpdateListener)) {
                    initiateUpdateListeners.add(initiateUpdateListener);
                }
            }
        }
        locationServicesSensor.initiateLocationUpdate();
    }

    /**
     * Removes the specified LocationUpdateListener from future location updates.
     *
     * @param listener the LocationUpdateListener to be removed.
     */
    public void removeLocationUpdateListener(final LocationUpdateListener listener) {
        // The same double check as addLocationUpdateListener, with the outer check skipping the
        // lock when the listener is absent.
        if (locationUpdateListeners.contains(listener)) {
            synchronized (locationUpdateListenersLock) {
                if (locationUpdateListeners.contains(listener)) {
                    locationUpdateListeners.remove(listener);
                }
            }
        }
    }
}
