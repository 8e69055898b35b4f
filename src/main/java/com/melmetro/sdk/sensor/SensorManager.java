/*
 * Keeps one process-wide registry that lets several sensor wrappers share one running
 * implementation per sensor type. initialize() must run before getInstance(). open() gets the
 * type's implementation from SensorImplementationFactory and a new wrapper from SensorFactory,
 * then files the wrapper under that implementation in implementationToOpenSensors. The first
 * wrapper for an implementation attaches the fan-out listeners and starts it, and close() stops it
 * once its last wrapper is gone. While it runs, ImplementationReadingListener and
 * ImplementationStatusListener pass each event to every wrapper listed under it, and the update
 * methods rebuild the location profile and geofence set from the wrappers that are open.
 */
package com.melmetro.sdk.sensor;

import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.melmetro.logging.AppenderConfig;
import com.melmetro.logging.Area;
import com.melmetro.logging.Level;
import com.melmetro.logging.LogMessage;
import com.melmetro.logging.LoggerConfig;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.api.Environment;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.presence.AppStateProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class provides the ability to open a {@link com.melmetro.sdk.sensor.SensorBase} and to close a
 * {@link com.melmetro.sdk.sensor.Sensor} that has been opened.
 */

public class SensorManager {

    /**
     * Equals 30 * 60 * 1000 = 1,800,000 ms.
     */
    public static final long MAX_BLE_HISTORY_MILLISECONDS = 30 * 60 * 1000; // 30 mins in milliseconds

    /**
     * Three shared request profiles. updateLocationServicesSensorImplementations() hands one of
     * these same static objects to a location implementation, based on the wrappers that are open.
     */
    private static final LocationRequest LocationRequestHigh = new LocationRequest();
    private static final LocationRequest LocationRequestMedium = new LocationRequest();
    private static final LocationRequest LocationRequestLow = new LocationRequest();
    static {
        // HIGH asks for high accuracy every 1,000 ms. MEDIUM uses balanced power with a 600,000 ms
        // interval but can take updates as often as every 60,000 ms. LOW uses PRIORITY_NO_POWER
        // and keeps the default intervals.
        LocationRequestHigh.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationRequestHigh.setInterval(1000);
        LocationRequestMedium.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationRequestMedium.setFastestInterval(60 * 1000);  // one minute
        LocationRequestMedium.setInterval(10 * 60 * 1000); // ten minutes
        LocationRequestLow.setPriority(LocationRequest.PRIORITY_NO_POWER);
    }
    /**
     * Guards the check-then-act steps on implementationToOpenSensors in open() and close(). The
     * listeners and update methods read the map without it and rely on the concurrent collections
     * instead.
     */
    private final Object implementationToOpenSensorsLock = new Object();
    /**
     * Maps each started implementation to the wrappers open on it. close() removes a key once its
     * list is empty, so a key is present only while its implementation is meant to be running.
     */
    private final ConcurrentHashMap<SensorImplementation, CopyOnWriteArrayList<SensorBase>> implementationToOpenSensors =
            new ConcurrentHashMap<SensorImplementation, CopyOnWriteArrayList<SensorBase>>();

    /**
     * SensorFactory builds a new wrapper on every open(), while the implementation comes from the
     * type's getInstance().
     */
    private final SensorFactory sensorFactory = new SensorFactory();
    private final SensorImplementationFactory sensorImplementationFactory = new SensorImplementationFactory();
    /**
     * The lock makes the remove-then-replace pass on geoFencesCache happen as one step.
     */
    private final Object geoFencesCacheLock = new Object();
    /**
     * Holds the fences that the last geofence update pushed to the implementation, so the next
     * update can remove the ones no wrapper asks for any more.
     */
    private final ConcurrentLinkedQueue<GeoFence> geoFencesCache = new ConcurrentLinkedQueue<GeoFence>();
    /**
     * Held by add and remove so that the re-check in addSensorEventsListener and the add cannot
     * interleave with another change.
     */
    private final Object sensorEventsListenersLock = new Object();
    private final ConcurrentLinkedQueue<SensorEventsListener> sensorEventsListeners = new ConcurrentLinkedQueue<SensorEventsListener>();
    private final ConcurrentSkipListSet<String> beaconsPhonedHome = new ConcurrentSkipListSet<String>();
    private final ConcurrentSkipListSet<String> observedBeaconDataHashesCache = new ConcurrentSkipListSet<String>();
    private final Object observedBeaconDataHashesCacheLock = new Object();

    private final ConcurrentSkipListSet<String> observedIBeaconAddressesCache = new ConcurrentSkipListSet<String>();
    private final Object observedIBeaconAddressesCacheLock = new Object();


    /**
     * Starts false and is switched only by allowNetworkActivity() and disallowNetworkActivity().
     */
    private boolean allowNetworkActivity = false;

    /**
     * Volatile so the unlocked read in getInstance() and in the outer check of initialize() sees a
     * fully built instance.
     */
    private static volatile SensorManager Instance = null;
    private static final Object InstanceLock = new Object();
    private final AppStateProvider appStateProvider;
    private final ConfigurationProvider settings;
    private final Context context;

    /**
     * Runs at most once, from inside the lock in initialize().
     */
    private SensorManager(Context context, AppStateProvider appStateProvider, ConfigurationProvider settings) {
        // Set up logging with everything disabled if nobody has initialized it yet
        if(!LoggerManager.isInitialized()) {
            // Installs a logging configuration in which every appender and logger reports itself
            // disabled. The logging calls in this class then have an initialized LoggerManager but
            // write nothing. A configuration the app set up earlier is left in place.
            LoggerManager.initialize(new com.melmetro.logging.ConfigurationProvider() {
                @Override
                public AppenderConfig getAppenderConfig(String appenderName) {
                    return new AppenderConfig() {
                        @Override
                        public boolean isAreaActive(long area) {
                            return false;
                        }

                        @Override
                        public boolean isEnabled() {
                            return false;
                        }

                        @Override
                        public boolean isLevelActive(Level level) {
                            return false;
                        }

                        @Override
                        public boolean shouldLog(LogMessage logMessage) {
                            return false;
                        }
                    };
                }

                @Override
                public LoggerConfig getLoggerConfig(String loggerName) {
                    return new LoggerConfig() {
                        @Override
                        public boolean isAreaActive(long area) {
                            return false;
                        }

                        @Override
                        public boolean isLevelActive(Level level) {
                            return false;
                        }

                        @Override
                        public boolean isLoggingEnabled() {
                            return false;
                        }
                    };
                }

                @Override
                public boolean isSKLoggerDevloggingDisabled() {
                    return true;
                }

                @Override
                public boolean isSKLoggerOnlyDevloggingDisabled() {
                    return true;
                }
            }, context, null);
        }
        Environment.initialize(context);

        // Keeps the application context rather than the one passed in, so this long-lived
        // singleton does not keep a shorter-lived context such as an Activity reachable.
        this.context = context.getApplicationContext();
        this.appStateProvider = appStateProvider;
        this.settings = settings;
    }

    /**
     * Throws IllegalStateException until initialize() has completed once.
     */
    public static SensorManager getInstance() {
        if (Instance == null) {
            throw new IllegalStateException("initialize() must be called before getInstance()");
        }
        return Instance;
    }

    /**
     * Singleton instance initializer.
     *
     * @param context the {@link android.content.Context} that will be used to operate with Services and any other
     *                Android Componets.
     * @param appStateProvider  the {@link com.melmetro.sdk.presence.AppStateProvider} implementation that will be used
     *                          to determine if the app is in the foreground or the background.
     * @param settings          the {@link com.melmetro.sdk.core.ConfigurationProvider} implementation that will be used
     *                          to fetch configuration settings for the library.
     */
    public static void initialize(Context context, AppStateProvider appStateProvider, ConfigurationProvider settings) {
        // Validate parameters
        if (context == null) {
            // The arguments are checked on every call, so a null argument throws even after the
            // instance exists.
            throw new IllegalArgumentException("'context' can not be null");
        }
        if (appStateProvider == null) {
            throw new IllegalArgumentException("'appStateProvider' can not be null");
        }
        if (settings == null) {
            throw new IllegalArgumentException("'settings' can not be null");
        }

        // Double-checked locking: only the first successful call builds the instance, and later
        // calls with other arguments change nothing.
        if (Instance == null) {
            synchronized (InstanceLock) {
                if (Instance == null) {
                    Instance = new SensorManager(context, appStateProvider, settings);
                }
            }
        }
    }


    /**
     * Duplicate listeners are ignored. The unlocked contains() is a fast exit, and the re-check
     * under the lock stops two threads from both adding the same listener.
     */
    public void addSensorEventsListener(SensorEventsListener sensorEventsListener) {
        if (! sensorEventsListeners.contains(sensorEventsListener)) {
            synchronized (sensorEventsListenersLock) {
                if (! sensorEventsListeners.contains(sensorEventsListener)) {
                    sensorEventsListeners.add(sensorEventsListener);
                }
            }
        }
    }

    public void allowNetworkActivity() {
        allowNetworkActivity = true;
    }

    /**
     * Close a {@link com.melmetro.sdk.sensor.Sensor} that is currently opened.
     *
     * @param sensor an instance of {@link com.melmetro.sdk.sensor.Sensor} that should be closed.
     */
    public void close( Sensor sensor ) {
        // The argument must be a SensorBase, such as a value returned by open(), or the cast
        // throws ClassCastException. A wrapper with no implementation is only logged.
        SensorBase sensorWrapper = (SensorBase) sensor;
        SensorImplementation sensorImplementation = sensorWrapper.getSensorImplementation();
        if (sensorImplementation!= null) {
            synchronized (implementationToOpenSensorsLock) {
                // Closing a wrapper that is already gone makes remove() a no-op. For example, with
                // two WiFi wrappers open, closing the first leaves one and the implementation
                // keeps running. Closing the second empties the list, so the key is removed, the
                // listeners are detached and the implementation is stopped.
                if (implementationToOpenSensors.containsKey(sensorImplementation)) {
                    implementationToOpenSensors.get(sensorImplementation).remove(sensorWrapper);
                    if (implementationToOpenSensors.get(sensorImplementation).size() <= 0) {
                        implementationToOpenSensors.remove(sensorImplementation);
                        sensorImplementation.removeStatusListener(null);
                        sensorImplementation.setReadingListener(null);
                        sensorImplementation.stop();

                    }
                }
            }
            // Recomputes the location profile from the wrappers still open. If the last one
            // closed, the key is already gone and the update loop skips this implementation.
            if (sensorImplementation instanceof LocationServicesSensorImplementation) {
                updateLocationServicesSensorImplementations();
            }
        }
        LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "SensorManager: closed sensor wrapper [%1$s]", sensorWrapper);
    }

    public void disallowNetworkActivity() {
        allowNetworkActivity = false;
    }

    /**
     * Open a new sensor.
     *
     * @param sensorType the Class of type &lt;T&gt; that should be opened. &lt;T&gt; must extend {@link com.melmetro.sdk.sensor.Sensor}.
     * @param readingListener A {@link com.melmetro.sdk.sensor.ReadingListener} that will receive any reading that is emitted
     *                        by the {@link com.melmetro.sdk.sensor.SensorBase} that is being opened.
     * @param statusListener A {@link com.melmetro.sdk.sensor.StatusListener} that will get any status messages emitted by the
     *                       {@link com.melmetro.sdk.sensor.SensorBase} that is being opened.
     * @param <T> any type that extends {@link com.melmetro.sdk.sensor.Sensor} class.
     * @return a sensor wrapper with the same class type as T.
     */
    public <T extends Sensor> T open( Class<T> sensorType, ReadingListener readingListener, StatusListener statusListener) {
        // Throws IllegalArgumentException for a null type. Types other than the three supported
        // ones throw from the factories below.
        if( sensorType == null ) {
            throw new IllegalArgumentException("'type' can not be null");
        }

        // Wrappers whose type's getInstance() returns the same object share one map entry and one
        // running implementation.
        SensorImplementation sensorImplementation = sensorImplementationFactory.getSensorImplementation(sensorType, settings);
        Sensor sensor = sensorFactory.getSensor(sensorType, sensorImplementation, readingListener, statusListener);

        synchronized (implementationToOpenSensorsLock) {
            // start() is called only after the new wrapper is in the list, so readings produced
            // during start already reach it. start() also runs inside the lock, so a concurrent
            // close() cannot stop the implementation halfway through.
            boolean implementationStarted = false;
            if (! implementationToOpenSensors.containsKey(sensorImplementation)) {
                implementationToOpenSensors.put(sensorImplementation, new CopyOnWriteArrayList<SensorBase>());
                // The fan-out listeners are attached once, when the implementation first gets an
                // open wrapper.
                sensorImplementation.setStatusListener(new ImplementationStatusListener(sensorImplementation));
                sensorImplementation.setReadingListener(new ImplementationReadingListener(sensorImplementation));
                implementationStarted = true;
            }
            implementationToOpenSensors.get(sensorImplementation).add((SensorBase) sensor);
            if (implementationStarted) {
                sensorImplementation.start();
            }
        }

        LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(), "SensorManager: opened new sensor wrapper [%1$s]", sensor);

        // SensorFactory constructs exactly the class passed as sensorType, so this unchecked cast
        // matches T.
        return (T) sensor;
    }

    public void removeSensorEventsListener(SensorEventsListener sensorEventsListener) {
        // The contains() check skips taking the lock when the listener is not registered.
        if (sensorEventsListeners.contains(sensorEventsListener)) {
            synchronized (sensorEventsListenersLock) {
                sensorEventsListeners.remove(sensorEventsListener);
            }
        }
    }

    /**
     * Builds the union of fences over all open GeoFenceSensor wrappers, calling addGeoFence for
     * each distinct one, then removes cached fences missing from the union and replaces the cache.
     * For example, with cache {A, B} and wrappers asking for B and C: addGeoFence(B),
     * addGeoFence(C), removeGeoFence(A), and the cache becomes {B, C}.
     */
    public void updateGeoFenceSensorImplementations() {
        for (SensorImplementation sensorImplementation : ((AbstractMap<SensorImplementation, CopyOnWriteArrayList<SensorBase>>) implementationToOpenSensors).keySet()) {
            if (! (sensorImplementation instanceof GeoFenceSensorImplementation)) {
                continue;
            }
            // Get all fences from all open geo fence sensors.
            List<GeoFence> geoFenceList = new ArrayList<GeoFence>();
            // The entry can disappear between keySet() and get() if close() runs concurrently,
            // hence the null check.
            CopyOnWriteArrayList<SensorBase> sensorBases = implementationToOpenSensors.get(sensorImplementation);
            if (sensorBases != null) {
                for (SensorBase sensorBase : sensorBases) {
                    // SensorFactory pairs GeoFenceSensor with GeoFenceSensorImplementation, so
                    // every wrapper listed under this key has this type.
                    for (GeoFence geoFence : ((GeoFenceSensor) sensorBase).getGeoFences()) {
                        if (!geoFenceList.contains(geoFence)) {
                            geoFenceList.add(geoFence);
                            ((GeoFenceSensorImplementation) sensorImplementation).addGeoFence(geoFence);
                        }
                    }
                }
            }
            synchronized (geoFencesCacheLock) {
                // Remove geofences from the implementation that are not in the list of open fences.
                for (GeoFence geoFence : geoFencesCache) {
                    if (!geoFenceList.contains(geoFence)) {
                        ((GeoFenceSensorImplementation) sensorImplementation).removeGeoFence(geoFence);
                    }
                }
                geoFencesCache.clear();
                geoFencesCache.addAll(geoFenceList);
            }
        }
    }

    /**
     * The strongest profile among open wrappers wins: any HIGH gives the high request, otherwise
     * any MEDIUM gives the medium one, otherwise the low one. For example, wrappers LOW, MEDIUM,
     * MEDIUM give useHighAccuracy 0 and useMediumAccuracy 2, so MEDIUM is chosen. A null or empty
     * list falls through to LOW.
     */
    public void updateLocationServicesSensorImplementations() {
        for (SensorImplementation implementation : ((AbstractMap<SensorImplementation, CopyOnWriteArrayList<SensorBase>>) implementationToOpenSensors).keySet()) {
            if (!(implementation instanceof LocationServicesSensorImplementation)) {
                continue;
            }
            int useHighAccuracy = 0;
            int useMediumAccuracy = 0;
            CopyOnWriteArrayList<SensorBase> sensorBases = implementationToOpenSensors.get(implementation);
            if (sensorBases != null) {
                for (SensorBase sensorBase : sensorBases) {
                    LocationServicesSensor.PowerAndAccuracyProfile powerAndAccuracyProfile = ((LocationServicesSensor) sensorBase).getPowerAndAccuracyProfile();
                    // A null profile makes this switch throw NullPointerException.
                    switch (powerAndAccuracyProfile) {
                        case LOW:
                            break;
                        case MEDIUM:
                            useMediumAccuracy += 1;
                            break;
                        case HIGH:
                            useHighAccuracy += 1;
                            break;
                        default:
                            // A profile other than LOW, MEDIUM or HIGH ends the whole update with
                            // IllegalStateException before any request is set.
                            throw new IllegalStateException(String.format(Locale.US, "Unsupported PowerAndAccuracyProfile value [%1$s]", powerAndAccuracyProfile));
                    }
                }
            }
            if (useHighAccuracy > 0) {
                ((LocationServicesSensorImplementation) implementation).setLocationRequest(LocationRequestHigh);
                LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(),
                                                             "SensorManager: LocationServicesSensorImplementation config updated to HIGH profile");
            }
            else if (useMediumAccuracy > 0) {
                ((LocationServicesSensorImplementation) implementation).setLocationRequest(LocationRequestMedium);
                LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(),
                                                             "SensorManager: LocationServicesSensorImplementation config updated to MEDIUM profile");
            }
            else {
                ((LocationServicesSensorImplementation) implementation).setLocationRequest(LocationRequestLow);
                LoggerManager.getInstance().getHelper().info(Area.PRESENCE.getValue(),
                                                             "SensorManager: LocationServicesSensorImplementation config updated to LOW profile");
            }
        }
    }

    /**
     * Created once per implementation in open(). onRead ignores its sensor argument and passes the
     * reading to every wrapper open on that implementation, naming each wrapper as the source.
     */
    public class ImplementationReadingListener implements ReadingListener {
        private final SensorImplementation sensorImplementation;

        public ImplementationReadingListener(SensorImplementation sensorImplementation) {
            this.sensorImplementation = sensorImplementation;
        }

        @Override
        public void onRead(Sensor sensor, Reading reading) {
            // The list is looked up on every event, so wrappers opened or closed later are seen.
            // Iterating the CopyOnWriteArrayList uses a snapshot. A reading that arrives after
            // close() has removed the key finds null and is dropped.
            List<SensorBase> sensors = implementationToOpenSensors.get(sensorImplementation);
            if (sensors != null) {
                LoggerManager.getInstance().getHelper().info(
                        Area.PRESENCE.getValue(), "SensorManager.ReadingListener.onRead() making %1$d sensor callbacks for %2$s",
                        sensors.size(), sensorImplementation.getClass().getSimpleName());
                for (SensorBase sensorBase : sensors) {
                    sensorBase.brokerReadingListenerCallback(sensorBase, reading);
                }
            }
        }
    }

    /**
     * Passes status changes and errors from the implementation to each open wrapper's own
     * StatusListener, skipping wrappers opened without one, and names each wrapper as the source.
     */
    public class ImplementationStatusListener implements StatusListener {
        private final SensorImplementation sensorImplementation;

        public ImplementationStatusListener(SensorImplementation sensorImplementation) {
            this.sensorImplementation = sensorImplementation;
        }

        @Override
        public void onStatusChanged(Sensor sensor, Status status) {
            List<SensorBase> sensors = implementationToOpenSensors.get(sensorImplementation);
            if (sensors != null) {
                for (SensorBase sensorBase : sensors) {
                    if (sensorBase.getStatusListener() != null) {
                        sensorBase.getStatusListener().onStatusChanged(sensorBase, status);
                    }
                }
            }
        }

        @Override
        public void onErrorReceived(Sensor sensor, SensorStatusError error) {
            List<SensorBase> sensors = implementationToOpenSensors.get(sensorImplementation);
            if (sensors != null) {
                for (SensorBase sensorBase : sensors) {
                    if (sensorBase.getStatusListener() != null) {
                        sensorBase.getStatusListener().onErrorReceived(sensorBase, error);
                    }
                }
            }
        }
    }

    /**
     * Maps a sensor class to its implementation. Each branch calls that implementation's
     * initialize() with the manager's context before getInstance(), so the first open() of a type
     * also sets that implementation up.
     */
    public final class SensorImplementationFactory<A extends Sensor> {

        private SensorImplementationFactory() {}

        private <T extends SensorImplementation> SensorImplementation getSensorImplementation( Class<A> c, ConfigurationProvider settings ) {

            if( LocationServicesSensor.class.equals(c)) {
                LocationServicesSensorImplementation.initialize(context, settings);
                return LocationServicesSensorImplementation.getInstance();
            }
            else if( GeoFenceSensor.class.equals(c)){
                // Geofence and WiFi implementations also receive the app-state provider. In open()
                // the settings argument and the outer settings are the same object.
                GeoFenceSensorImplementation.initialize(context, appStateProvider, SensorManager.this.settings);
                return GeoFenceSensorImplementation.getInstance();
            }
            else if( WiFiSensor.class.equals(c)) {
                WiFiSensorImplementation.initialize(context, appStateProvider, SensorManager.this.settings);
                return WiFiSensorImplementation.getInstance();
            }

            // Any other class, such as Sensor.class itself, throws IllegalArgumentException before
            // anything is registered.
            throw new IllegalArgumentException(String.format(Locale.US, "Unsupported sensor type: %1$s", c));
        }


    }

    /**
     * Builds the wrapper that matches the requested class around the shared implementation and the
     * caller's listeners.
     */
    public final class SensorFactory  {

        private SensorFactory() {}

        private <T extends Sensor> T getSensor( Class<T> c, SensorImplementation implementation,
                                                ReadingListener readingListener, StatusListener statusListener ) {

            if( LocationServicesSensor.class.equals(c) ) {
                return (T) new LocationServicesSensor(implementation, readingListener, statusListener);
            }
            else if( GeoFenceSensor.class.equals(c)){
                return (T) new GeoFenceSensor(implementation, readingListener, statusListener);
            }
            else if( WiFiSensor.class.equals(c)) {
                return (T) new WiFiSensor(implementation, readingListener, statusListener);
            }

            // Not reached from open(), because SensorImplementationFactory has already rejected
            // the same unsupported classes.
            throw new IllegalArgumentException(String.format(Locale.US, "Unsupported sensor type: %1$s", c));
        }
    }
}
