/*
 * Keeps one process-wide coordinator that links proximity listeners, registered by zone query
 * string and proximity, to the zones a Retrofit nearby-zones response reports, and drives a
 * foreground or background zone detector to match. NearbyZonesResponseHandler passes each response
 * to handleCompletedNearbyZonesResponse, which diffs it against the current nearby set. Any change
 * rebuilds the zone-to-listener map held in the shared ZoneStateManager, then registers the
 * resulting zone and proximity pairs with the detector. Adding or removing a listener and each app
 * focus change (which swaps the detector) run the same two steps: updateZoneToProximityToListener
 * while holding queryToProximityToListenerLock, then updateDetectionStrategy. initialize must run
 * before getInstance; WiFi events from the detector are relayed to added ZoneEventsListeners, and
 * entered-zone readings are kept by entry time for age-filtered lookup.
 */
package com.melmetro.sdk.zone;

import android.content.Context;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.melmetro.logging.Area;
import com.melmetro.logging.Level;
import com.melmetro.logging.AppenderConfig;
import com.melmetro.logging.LoggerConfig;
import com.melmetro.logging.LoggerManager;
import com.melmetro.logging.LogMessage;
import com.melmetro.sdk.api.Environment;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.presence.AppStateListener;
import com.melmetro.sdk.presence.AppStateProvider;
import com.melmetro.sdk.presence.LocationManager;
import com.melmetro.sdk.sensor.SensorManager;
import com.melmetro.sdk.sensor.WiFiScanResult;
import com.melmetro.sdk.zone.query.ZoneQuery;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with every detector it creates, both through the constructor and
 * setZoneEventsListener, so detector WiFi events come back through onWiFiObservedInZone and are
 * fanned out to the listeners in zoneEventsListeners.
 */
public class ZoneManager implements ZoneEventsListener{
    /**
     * volatile so that the unlocked first null check in initialize and getInstance sees a fully
     * constructed instance once another thread has published it under InstanceLock.
     */
    private static volatile ZoneManager Instance;

    /**
     * Guards creation of the singleton instance.
     */
    private static final Object InstanceLock = new Object();

    /**
     * Replaced on every app focus change and read from the response-handling thread; volatile
     * makes each new detector visible to those threads without a lock.
     */
    private volatile DefaultZoneDetector currentZoneDetector;

    /**
     * Each concurrent collection below is paired with its own lock, because the code does
     * check-then-act sequences (contains then add, clear then addAll) that the collections alone
     * do not make atomic.
     */
    private final Object nearbyZonesLock = new Object();
    /**
     * A skip-list set, so membership tests and iteration order come from ZoneParcelable's natural
     * ordering rather than from equals.
     */
    private final ConcurrentSkipListSet<ZoneParcelable> nearbyZones = new ConcurrentSkipListSet<ZoneParcelable>();
    private final Object queryToProximityToListenerLock = new Object();
    /**
     * Three levels: zone query to proximity to the listeners added for that pair, for example
     * query Q at proximity 5 maps to the queue [L1, L2]. Only addProximityListener and
     * removeProximityListener change it.
     */
    private final ConcurrentHashMap<ZoneQuery, ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>>> queryToProximityToListener =
            new ConcurrentHashMap<ZoneQuery, ConcurrentHashMap<Integer,ConcurrentLinkedQueue<ZoneProximityListener>>>();
    private final Object zoneEventsListenersLock = new Object();
    private final ConcurrentLinkedQueue<ZoneEventsListener> zoneEventsListeners =
            new ConcurrentLinkedQueue<ZoneEventsListener>();

    private final Context context;
    private final AppStateProvider appStateProvider;
    private final ConfigurationProvider settings;
    private final ComparableAppStateListener appStateListener = new ComparableAppStateListener();

    /**
     * Used only when a nearby-zones response is delivered on the main thread, so the work runs
     * serially off the UI thread.
     */
    private final Executor workExecutor = Executors.newSingleThreadExecutor();


    // shared with the zone detectors
    private final ZoneStateManager zoneStateManager = new ZoneStateManager();
    /**
     * Sorted by entry timestamp; a second reading with the same timestamp replaces the first.
     * Entries are added by onZoneEntered and are never removed in this class;
     * getRecentlyEnteredZones filters them by age.
     */
    private final ConcurrentSkipListMap<Long, ZoneReading> epochTimeToEnteredZoneReading = new ConcurrentSkipListMap<Long,ZoneReading>();
    /**
     * handleCompletedNearbyZonesResponse calls notifyAll on this monitor after each successful,
     * non-empty response has been merged into nearbyZones.
     */
    private final Object zonesUpdateLock = new Object();

    /**
     * Private, so instances are made only through initialize. Field assignment happens before
     * updateCurrentZoneDetector because the detector constructors receive this.context,
     * appStateProvider and settings.
     */
    private ZoneManager(
            Context context,
            AppStateProvider appStateProvider,
            ConfigurationProvider settings) {
        // Only when no logging setup exists yet, installs one whose appender and logger configs
        // report every area, level and message as inactive and whose two dev-logging flags return
        // true. The LoggerManager.getInstance() calls made throughout this class then run against
        // a configured manager.
        if (!LoggerManager.isInitialized()) {
            LoggerManager.initialize(new com.melmetro.logging.ConfigurationProvider() {
                @Override
                public AppenderConfig getAppenderConfig(String loggerName) {
                    return new AppenderConfig() {
                        @Override
                        public boolean isAreaActive(long areaId) {
                            return false;
                        }

                        @Override
                        public boolean isLevelActive(Level level) {
                            return false;
                        }

                        @Override
                        public boolean isEnabled() {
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
                        public boolean isAreaActive(long areaId) {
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

        // These two receive the context exactly as passed in, while the fields and the detectors
        // use the application context taken just below.
        Environment.initialize(context);
        SensorManager.initialize(context, appStateProvider, settings);


        // Holds the application context rather than the caller's context, so a short-lived
        // component's context is not retained by the singleton.
        this.context = context.getApplicationContext();
        this.appStateProvider = appStateProvider;
        this.settings = settings;

        // set up foreground and background zone detectors
        appStateProvider.addStateListener(appStateListener);
        // On first construction currentZoneDetector is still null, so nothing is closed; the
        // detector type follows whether the app is in the foreground at this moment.
        updateCurrentZoneDetector(appStateProvider.isAppInForeground());

        LocationManager.initialize(this.context, appStateProvider, settings);
    }


    /**
     * Provides access to the singleton instance. Will throw an error if uninitialized.
     */
    public static ZoneManager getInstance() {
        // Fails fast with IllegalStateException instead of returning null when initialize has not
        // completed.
        if (ZoneManager.Instance == null) {
            throw new IllegalStateException("initialize() must be called before getInstance()");
        }
        return ZoneManager.Instance;
    }

    /**
     * Registered once with appStateProvider in the constructor and reacts to every focus change by
     * rebuilding detection state around a new detector.
     */
    public class ComparableAppStateListener implements AppStateListener, Comparable<ComparableAppStateListener> {

        private ComparableAppStateListener() {}

        /**
         * Ordering is identity only: 0 for the same instance, -1 for any other.
         */
        @Override
        public int compareTo(ComparableAppStateListener another) {
            if(this == another) return 0;
            else return -1;
        }

        @Override
        public void onStateChange(FocusState state) {
            // Swapping the detector and handing it nearbyZones under nearbyZonesLock means a
            // response being merged at the same time cannot pass its zones to the old, closed
            // detector after the swap. Any state other than FOREGROUND selects the background
            // detector.
            synchronized (ZoneManager.this.nearbyZonesLock) {
                if (state.equals(AppStateListener.FocusState.FOREGROUND)) {
                    updateCurrentZoneDetector(true);
                } else {
                    updateCurrentZoneDetector(false);
                }
                currentZoneDetector.setRelevantZones(nearbyZones);
            }
            // Takes the same lock that addProximityListener and removeProximityListener hold, so
            // the listener map is not rebuilt while a listener is being added or removed.
            synchronized (queryToProximityToListenerLock) {
                // rebuild zoneToProximityToListener for the new detector
                updateZoneToProximityToListener();
            }
            // update detection strategy for this detector
            updateDetectionStrategy(null);
        }
    }

    /**
     * Concatenates the per-query matches, so a zone matched by two queries appears twice. Callers
     * only use contains on the result, so the duplicates do not change the outcome.
     */
    private List<ZoneParcelable> getNearbyZonesForAllQueries() {
        List<ZoneParcelable> nearbyZones = new ArrayList<ZoneParcelable>();
        for(ZoneQuery zoneQuery: queryToProximityToListener.keySet()) {
            nearbyZones.addAll(getNearbyZonesForQuery(zoneQuery));
        }
        return nearbyZones;

    }

    /**
     * Retrofit callback for the nearby-zones request. Only onResponse has an effect; a failed call
     * leaves the current nearby zones as they are.
     */
    public class NearbyZonesResponseHandler implements Callback<ShopBeaconSDKAPI.NearbyZonesResponseV2> {
        @Override
        public void onResponse(Call<ShopBeaconSDKAPI.NearbyZonesResponseV2> call, Response<ShopBeaconSDKAPI.NearbyZonesResponseV2> response) {
            handleResponse(response);
        }

        @Override
        public void onFailure(Call<ShopBeaconSDKAPI.NearbyZonesResponseV2> call, Throwable t) {
        }

        public void handleResponse(final Response<ShopBeaconSDKAPI.NearbyZonesResponseV2> response) {
            // Off the main thread the response is processed inline on the calling thread; on the
            // main thread it is queued to the single-thread workExecutor.
            if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
                handleCompletedNearbyZonesResponse(response);
            } else {
                workExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handleCompletedNearbyZonesResponse(response);
                    }
                });
            }
        }
    }

    /**
     * Example: if nearbyZones is {A, B} and the response lists {B, C}, C sets the refresh flag, A
     * is collected as expired, and nearbyZones becomes {B, C}. A response listing exactly the
     * current zones changes nothing and triggers no rebuild. Unsuccessful, bodiless, or empty-list
     * responses are ignored, and the current set is kept rather than cleared. Any exception is
     * logged instead of propagating to the callback thread.
     */
    private void handleCompletedNearbyZonesResponse(final Response<ShopBeaconSDKAPI.NearbyZonesResponseV2> response) {
        try {
            if(response.isSuccessful() && response.body() != null) {
                final ShopBeaconSDKAPI.NearbyZonesResponseV2 nearbyZonesResponse = response.body();
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue() | Area.WALKIN.getValue(), "CHECKIN: ZoneManager: nearby zones response received");

                // Convert the zones in the response into ZoneParcelables
                if (nearbyZonesResponse.zones != null && nearbyZonesResponse.zones.size() > 0) {
                    boolean refreshDetectionStrategy = false;
                    List<ZoneParcelable> expiredZones = new ArrayList<ZoneParcelable>();
                    List<ZoneParcelable> newNearbyZones = new ArrayList<ZoneParcelable>();

                    synchronized (nearbyZonesLock) {
                        // Filter out duplicates and get new relevant zones
                        for (ShopBeaconSDKAPI.ZoneV2 zone : nearbyZonesResponse.zones) {
                            // A fresh ZoneParcelable is built for every zone in the response.
                            // nearbyZones.contains matches by ordering, while
                            // newNearbyZones.contains in the expiry loop below uses equals.
                            ZoneParcelable zoneParcelable = new ZoneParcelable(zone);
                            newNearbyZones.add(zoneParcelable);
                            if (!nearbyZones.contains(zoneParcelable)) {
                                refreshDetectionStrategy = true;
                            }
                        }

                        // Zones present before but missing from this response become expiredZones,
                        // which updateDetectionStrategy unregisters from the detector.
                        for (ZoneParcelable expiredZone : nearbyZones) {
                            if (!newNearbyZones.contains(expiredZone)) {
                                expiredZones.add(expiredZone);
                                refreshDetectionStrategy = true;
                            }
                        }


                        if(refreshDetectionStrategy) {
                            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                                    "ZoneManager.completedResponse() received new nearby zones [count: %1$d]", newNearbyZones.size());
                            // The set is replaced only when something changed, and under
                            // nearbyZonesLock, so onStateChange never hands a half-replaced set to
                            // a new detector.
                            nearbyZones.clear();
                            nearbyZones.addAll(newNearbyZones);
                        }

                        synchronized(zonesUpdateLock) {
                            // notifyAll must be called while the monitor is held, which is why
                            // this sits inside its own synchronized block.
                            zonesUpdateLock.notifyAll();
                        }
                        // Pass on relevant zones to the current detector
                        currentZoneDetector.setRelevantZones(nearbyZones);
                    }

                    // Runs after nearbyZonesLock is released. The listener map is rebuilt first so
                    // that the detector registration that follows matches the new zones.
                    if (refreshDetectionStrategy) {
                        synchronized (queryToProximityToListenerLock) {
                            updateZoneToProximityToListener();
                        }
                        updateDetectionStrategy(expiredZones);
                    }

                }
            }
        } catch(Exception ex) {
            LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), ex,
                    "ZoneManager.completedResponse() callback failed");
        }
    }


    /**
     * Provides atomic initialization of the singleton instance. Idempotent.
     */
    public static void initialize(Context context,
                                  AppStateProvider appStateProvider,
                                  ConfigurationProvider settings) {
        // These checks run on every call, even after the instance exists, and the arguments of
        // later calls are then ignored.
        if (context == null) {
            throw new IllegalArgumentException("'context' can not be null");
        }
        if (appStateProvider == null) {
            throw new IllegalArgumentException("'appStateProvider' can not be null");
        }
        if (settings == null) {
            throw new IllegalArgumentException("'settings' can not be null");
        }

        // double-checked locking
        if (ZoneManager.Instance == null) {
            synchronized (ZoneManager.InstanceLock) {
                if (ZoneManager.Instance == null) {
                    ZoneManager.Instance = new ZoneManager(context, appStateProvider, settings);
                }
            }
        }
    }

    /**
     * Closes the outgoing detector before building the replacement, so only one detector is active
     * at a time.
     */
    private void updateCurrentZoneDetector(boolean isAppInForeground) {

        if (currentZoneDetector != null) {
            currentZoneDetector.close();
        }

        if (isAppInForeground) {
            currentZoneDetector = new DefaultForegroundZoneDetector(context, appStateProvider, settings, zoneStateManager, this);
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "ZoneManager: currentZoneDetector is FOREGROUND");
        } else {
            currentZoneDetector = new DefaultBackgroundZoneDetector(context, appStateProvider, settings, zoneStateManager, this);
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "ZoneManager: currentZoneDetector is BACKGROUND");
        }

        // The detector constructor also receives this; the explicit setter call makes this
        // instance the detector's zone events listener.
        currentZoneDetector.setZoneEventsListener(this);
    }

    /**
     * Updates the state of this instance to match the ZoneQuery -&gt; {@link ZoneProximityListener} mapping. Only updates
     * the mapping between ZoneQuery and listeners and immediate zones of interest. Call {@link #updateDetectionStrategy(List)} to update the new
     * mapping and the zones being currently checked.
     *
     */
    private void updateZoneToProximityToListener() {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "ZoneManager.updateZoneToProximityToListener()");


        // for every query that exists
        for(ZoneQuery query: queryToProximityToListener.keySet()) {
            // for every nearby zone
            for(ZoneParcelable zone: nearbyZones) {
                // for nearby zones that match the query
                if(query.isValid(zone)) {
                    // for every proximity and listener matching the query
                    for(Integer proximity: queryToProximityToListener.get(query).keySet()) {
                        // setup zone map
                        if(!zoneStateManager.getZoneToProximityToListener().containsKey(zone)) {
                            // A plain containsKey then put is enough here because callers
                            // serialize rebuilds through queryToProximityToListenerLock.
                            zoneStateManager.getZoneToProximityToListener().put(zone, new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ZoneProximityListenerWrapper>>());
                        }
                        ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ZoneProximityListenerWrapper>> proximityToListeners = zoneStateManager.getZoneToProximityToListener().get(zone);

                        if(!proximityToListeners.containsKey(proximity)) {
                            proximityToListeners.put(proximity, new ConcurrentHashMap<Integer, ZoneProximityListenerWrapper>());
                        }

                        // put listeners in a map
                        ConcurrentHashMap<Integer, ZoneProximityListenerWrapper> listeners = proximityToListeners.get(proximity);
                        // The key combines listener, proximity and zone, so the same listener
                        // added through two queries that both match Z at the same proximity gets a
                        // single wrapper.
                        for(ZoneProximityListener zoneProximityListener: queryToProximityToListener.get(query).get(proximity)) {
                            // only add listeners not already registered
                            int listenerHash = ZoneProximityListenerWrapper.hashCode(zoneProximityListener, proximity, zone);
                            if(!listeners.containsKey(listenerHash)) {
                                listeners.put(listenerHash, new ZoneProximityListenerWrapper(zoneProximityListener, proximity, zone));
                            }
                        }
                    }
                }
            }
        }

        // remove zones not found in nearby zones
        List<ZoneParcelable> nearbyZonesForAllQueries = getNearbyZonesForAllQueries();
        // Zones in the map that no query matches among nearbyZones fall to the else branch and are
        // dropped entirely with all their wrappers.
        for(Zone zone: zoneStateManager.getZoneToProximityToListener().keySet()) {
            if(nearbyZonesForAllQueries.contains(zone)) {
                // if this zone is a nearby zone, we want to check if the zone has zone proximity listeners which match a query. If it does not, they need to be removed from
                // the map and not checked
                // create temporary map of proximity to listeners when nearby zone and query match
                ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>> zoneQueryMatchProximityToListeners = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>>();
                // Merges the listeners of every query matching this zone, per proximity. Example:
                // Q1 gives proximity 3 [L1] and Q2 gives proximity 3 [L2], so the merged entry for
                // 3 is [L1, L2].
                for(ZoneQuery query: queryToProximityToListener.keySet()) {
                    if (query.isValid(zone)) {
                        ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>> queryProximityToListeners = queryToProximityToListener.get(query);
                        for (Integer proximity : queryProximityToListeners.keySet()) {
                            if (zoneQueryMatchProximityToListeners.containsKey(proximity)) {
                                zoneQueryMatchProximityToListeners.get(proximity).addAll(queryProximityToListeners.get(proximity));
                            } else {
                                zoneQueryMatchProximityToListeners.put(proximity, new ConcurrentLinkedQueue<ZoneProximityListener>(queryProximityToListeners.get(proximity)));
                            }
                        }
                    }
                }

                // cleanup listeners which zone not match any query
                ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ZoneProximityListenerWrapper>> proximityToListeners = zoneStateManager.getZoneToProximityToListener().get(zone);
                // Proximities with no matching query at all take the else branch and lose all
                // their wrappers at once.
                for(final int proximity :proximityToListeners.keySet()) {
                    if(zoneQueryMatchProximityToListeners.containsKey(proximity)) {
                        // check if old proximity listeners still match
                        final ConcurrentLinkedQueue<ZoneProximityListener> zoneListeners = zoneQueryMatchProximityToListeners.get(proximity);
                        final ConcurrentHashMap<Integer, ZoneProximityListenerWrapper> oldZoneListeners = proximityToListeners.get(proximity);

                        // for zone listeners already registered for this zone
                        for(ZoneProximityListenerWrapper oldZoneListener: oldZoneListeners.values()) {
                            if(!zoneListeners.contains(oldZoneListener.getListener())) {
                                // if zone listener no longer in query listener list, cleanup
                                oldZoneListeners.values().remove(oldZoneListener);
                                // The wrapper is also removed from the event-check list, so the
                                // detector stops evaluating a listener that is no longer
                                // registered.
                                zoneStateManager.getListenersToCheckForEvents().remove(oldZoneListener);
                                // Empty levels are removed bottom-up, proximity first and then
                                // zone, so the map holds no empty buckets after pruning.
                                if(oldZoneListeners.size() <= 0) {
                                    proximityToListeners.remove(proximity);
                                    if(proximityToListeners.size() <= 0) {
                                        zoneStateManager.getZoneToProximityToListener().remove(zone);
                                    }
                                }
                            }
                        }
                    } else {
                        // else the proximity listener does not have a query for this zone, remove and cleanup
                        ConcurrentHashMap<Integer, ZoneProximityListenerWrapper> removedListeners = proximityToListeners.get(proximity);
                        for(ZoneProximityListenerWrapper listenerWrapper: removedListeners.values()) {
                            zoneStateManager.getListenersToCheckForEvents().remove(listenerWrapper);
                        }
                        proximityToListeners.remove(proximity);
                        if(proximityToListeners.size() <= 0) {
                            zoneStateManager.getZoneToProximityToListener().remove(zone);
                        }
                    }
                }
            } else {
                // for old zones, we can safely remove all the listeners from the list of checks
                for(Integer proximity: zoneStateManager.getZoneToProximityToListener().get(zone).keySet()) {
                    // Every wrapper for an unmatched zone leaves the event-check list before the
                    // zone key itself is removed.
                    for(ZoneProximityListenerWrapper zoneProximityListeners: zoneStateManager.getZoneToProximityToListener().get(zone).get(proximity).values()) {
                        zoneStateManager.getListenersToCheckForEvents().remove(zoneProximityListeners);
                    }
                }
                // and then remove the zone
                zoneStateManager.getZoneToProximityToListener().remove(zone);
            }
        }


        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                "ZoneManager.updateZoneToProximityToListener(QueryToProximityToListener.size:%1$d ZoneToProximityToListener.size:%2$d)",
                 queryToProximityToListener.size(), zoneStateManager.getZoneToProximityToListener().size());
    }

    /**
     * Registers the full set of current pairs each time, not only new ones. Pairs are deduplicated
     * by SimpleEntry equality on both zone and proximity; for example, Q1 and Q2 both matching Z
     * at proximity 3 register (Z, 3) once. Expired zones are unregistered first; null or empty
     * means nothing is unregistered. When no pair results, registerZones is not called at all.
     */
    private void updateDetectionStrategy(List<ZoneParcelable> expiredZones) {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "ZoneManager.updateDetectionStrategy()");

        // Unregister zones that no longer apply
        if (expiredZones != null && expiredZones.size() > 0) {
            for(Zone zone: expiredZones) {
                currentZoneDetector.unregisterZone(zone);
            }
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                    "ZoneManager.updateDetectionStrategy() unregistered %1$d zones", expiredZones.size());
        }

        // Register zones based on current state of nearbyZones and queryToProximityToListener
        ArrayList<AbstractMap.SimpleEntry<Zone, Integer>> zoneProximities = new ArrayList<AbstractMap.SimpleEntry<Zone, Integer>>();
        for (ZoneQuery query : queryToProximityToListener.keySet()) {
            for (Zone zone : nearbyZones) {
                if (query.isValid(zone)) {
                    ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>> queryProximityToListeners = queryToProximityToListener.get(query);
                    // This method is called outside queryToProximityToListenerLock, so a query
                    // removed after keySet() was read returns null here and is skipped.
                    if (queryProximityToListeners == null) {
                        continue;
                    }
                    for (Integer proximity : queryProximityToListeners.keySet()) {
                        AbstractMap.SimpleEntry<Zone, Integer> zoneProximity = new AbstractMap.SimpleEntry<Zone, Integer>(zone, proximity);
                        if (!zoneProximities.contains(zoneProximity)) {
                            zoneProximities.add(zoneProximity);
                        }
                    }
                }
            }
        }

        if (!zoneProximities.isEmpty()) {
            currentZoneDetector.registerZones(zoneProximities);
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                    "ZoneManager.updateDetectionStrategy() registered %1$d zones", zoneProximities.size());
        }
    }

    /**
     * Adds a listener for zone events. Adding an already-added listener has no effect.
     *
     * @param listener <p>The {@link ZoneEventsListener} to add.</p>
     */
    public void addZoneEventsListener(ZoneEventsListener listener) {
        // This method is intentionally idempotent.
        if (!this.zoneEventsListeners.contains(listener)) {
            // The unlocked contains check lets the usual repeat call return without locking; the
            // second check under the lock stops two concurrent adds of the same listener from both
            // succeeding. Duplicates are judged with equals.
            synchronized (zoneEventsListenersLock) {
                if (!this.zoneEventsListeners.contains(listener)) {
                    this.zoneEventsListeners.add(listener);
                }
            }
        }
    }

    //wifi call back
    /**
     * Zone events listener added by library user via {@link #addZoneEventsListener(ZoneEventsListener)}
     * will be notified of the updated wifi events.
     */
   @Override
    public void onWiFiObservedInZone(WiFiScanResult wifiScanResult) {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(), "ZoneEventsListener.onWiFiObservedInZone()");
        // Each listener is called in its own try block, so a Throwable from one listener is logged
        // and the rest are still notified.
        for (ZoneEventsListener listener : zoneEventsListeners) {
            try {
                listener.onWiFiObservedInZone(wifiScanResult);
            } catch (Throwable e) {
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), e, "ZoneEventsListener.onWiFiObservedInZone() callback failed");
            }
        }
    }


    /**
     * Adds the given {@link ZoneProximityListener} for the zone and proximity represented by the parameters.
     * Adding the same listener again for the same parameters has no effect.
     *
     */
    public void addProximityListener(ZoneProximityListener listener,
                                     int proximity,
                                     String zoneQuery) {
        // Guava's checks throw NullPointerException for a null listener and
        // IllegalArgumentException for a negative proximity.
        Preconditions.checkNotNull(listener, "'listener' can not be null");
        Preconditions.checkArgument(proximity >= 0, "'proximity' can not be negative");
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                "ZoneManager.addProximityListener() [proximity:%1$d zoneQuery:%2$s]",
                proximity, zoneQuery);

        ZoneQuery query = ZoneQuery.parse(zoneQuery);
        boolean refreshDetectionStrategy = false;
        // Creating the missing levels and adding the listener under one lock keeps a concurrent
        // removeProximityListener from deleting a bucket between its creation and use.
        synchronized (queryToProximityToListenerLock) {
            // atomically create readable map
            if(!queryToProximityToListener.containsKey(query)) {
                queryToProximityToListener.put(query, new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>>());
            }
            ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>> proximityToListeners = queryToProximityToListener.get(query);

            if (!proximityToListeners.containsKey(proximity)) {
                proximityToListeners.put(proximity, new ConcurrentLinkedQueue<ZoneProximityListener>());
            }
            ConcurrentLinkedQueue<ZoneProximityListener> listeners = proximityToListeners.get(proximity);

            if (!listeners.contains(listener)) {
                listeners.add(listener);
                refreshDetectionStrategy = true;
            }

            // The warning fires on every call while the bucket exceeds the server-provided limit,
            // duplicate adds included; with a limit of 10, the 11th listener for one query and
            // proximity logs it.
            if (settings != null
                    && settings.getServerFlags() != null
                    && settings.getServerFlags().zoneListenerWarningLimit != null
                    && listeners.size() > settings.getServerFlags().zoneListenerWarningLimit.intValue()) {

                LoggerManager.getInstance().getHelper().warn(Area.PRESENCE.getValue(),
                        "ZoneManager.addProximityListener() forgetting to remove listeners? [listenerCount:%1$d]", listeners.size());
            }
            // The listener map is rebuilt even when the listener was already present. The detector
            // registration below runs only when a listener was actually added.
            updateZoneToProximityToListener();
        }

        if (refreshDetectionStrategy) {
            updateDetectionStrategy(null);
        }
    }


    /**
     * Removes the {@link ZoneProximityListener} represented by the parameters. Optional operation -- will not attempt to remove
     * the listener if the listener, proximity, or query have not been previously defined.
     */
    public void removeProximityListener(ZoneProximityListener listener,
                                        int proximity,
                                        String zoneQuery) {
        // Unlike addProximityListener, both argument checks here throw IllegalArgumentException.
        if (listener == null) {
            throw new IllegalArgumentException("'listener' can not be null");
        }
        if (proximity < 0) {
            throw new IllegalArgumentException("'proximity' can not be negative");
        }
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                "ZoneManager.removeProximityListener() [listener:%1$s proximity:%2$d zoneQuery:%3$s]",
                listener, proximity, zoneQuery);

        boolean refreshDetectionStrategy = false;
        ZoneQuery query = ZoneQuery.parse(zoneQuery);
        synchronized (queryToProximityToListenerLock) {
            // atomically remove key, value pairs if they exist
            if (queryToProximityToListener.containsKey(query)) {
                ConcurrentHashMap<Integer, ConcurrentLinkedQueue<ZoneProximityListener>> proximityToListeners
                        = queryToProximityToListener.get(query);

                if (proximityToListeners.containsKey(proximity)) {
                    ConcurrentLinkedQueue<ZoneProximityListener> listeners
                            = proximityToListeners.get(proximity);

                    // Detection is refreshed only when a query-proximity bucket becomes empty.
                    // Removing one of two listeners for the same pair leaves the detector
                    // registration unchanged.
                    if (listeners.remove(listener)) {
                        // Cleanup mappings if there are no listeners for this query-proximity.
                        if (listeners.size() <= 0) {
                            proximityToListeners.remove(proximity);
                            if (proximityToListeners.size() <= 0) {
                                queryToProximityToListener.remove(query);
                            }

                            refreshDetectionStrategy = true;
                        }
                    }
                }
            }

            // Runs even when nothing was removed, so wrappers for the removed listener leave the
            // zone map and the event-check list.
            updateZoneToProximityToListener();
        }

        if (refreshDetectionStrategy) {
            // Zones matched by this query that no remaining query matches are unregistered.
            // Example: Q1 matches {A, B} and Q2 matches {B}; removing Q1's last listener drops Q1,
            // so removedZones is {A}. If Q1 still has other proximities it stays in the map, and
            // removedZones comes out empty.
            List<ZoneParcelable> allRelevantZones = getNearbyZonesForAllQueries();
            // Unregister zones that no longer apply
            List<ZoneParcelable> nearbyZonesForQuery = getNearbyZonesForQuery(query);
            List<ZoneParcelable> removedZones = new ArrayList<ZoneParcelable>();
            for(ZoneParcelable nearbyZoneForQuery: nearbyZonesForQuery) {
                if(!allRelevantZones.contains(nearbyZoneForQuery)) {
                    removedZones.add(nearbyZoneForQuery);
                }
            }
            updateDetectionStrategy(removedZones);
        }
    }

    /**
     * Called by the zone detectors when a listener enters a zone, keyed by the reading's entry time.
     */
    void onZoneEntered(ZoneReading zoneReading) {
        epochTimeToEnteredZoneReading.put(zoneReading.getEnteredTimestamp(), zoneReading);
    }

    /**
     * Returns a new list of the zones this query accepts, in nearbyZones order, read without
     * taking nearbyZonesLock.
     */
    public List<ZoneParcelable> getNearbyZonesForQuery(ZoneQuery query) {
        List<ZoneParcelable> zones = new ArrayList<ZoneParcelable>();
        for(ZoneParcelable zone: nearbyZones) {
            if(query.isValid(zone)) {
                zones.add(zone);
            }
        }
        return zones;
    }

    /**
    * Get the {@link java.util.Map} of {@link java.lang.Long} entry times to {@link ZoneReading}s for zones entered
    * within the last {@code maxAgeMilliseconds} milliseconds.
    * @param maxAgeMilliseconds An age used to filter the zones returned; a negative value yields an empty map
    * @return
    * Unmodifiable Map of entry times queried
    *
    */
    public Map<Long,ZoneReading> getRecentlyEnteredZones(long maxAgeMilliseconds) {
        // Returns an unmodifiable map rather than a shared empty constant, keeping the return type
        // consistent with the normal path.
        if (maxAgeMilliseconds < 0) return Collections.unmodifiableMap(new HashMap<Long,ZoneReading>());


        final Map<Long,ZoneReading> zoneEntryTimes = new HashMap<Long,ZoneReading>();
        for(Long entryTime:epochTimeToEnteredZoneReading.keySet()) {
            // The cutoff is recomputed for each entry from the current time. With a 60000 ms max
            // age and a current time of 1,000,000, entries at or after 940,000 are kept; a max age
            // of 0 keeps only entries stamped at or after the current time.
            if (entryTime >= System.currentTimeMillis() - maxAgeMilliseconds) {
                zoneEntryTimes.put(entryTime,epochTimeToEnteredZoneReading.get(entryTime));
            }
        }
        // The result is a copy taken at call time, so later zone entries do not show up in it.
        return Collections.unmodifiableMap(zoneEntryTimes);
    }

}
