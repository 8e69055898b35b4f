/*
 * Detects when the device enters, dwells in and leaves registered zones in the foreground.
 * Geofence transitions cover trigger circles of 100 m or more, location fixes cover smaller ones,
 * and optional Wi-Fi scans are forwarded to the events listener. Zones and proximities registered
 * through the register and unregister methods are counted in the inherited zoneToProximityToCount,
 * and each change rebuilds the set of geofences given to the geofence sensor. setRelevantZones
 * indexes triggers and actions so the reading listeners can find "detect" and "enable" actions per
 * trigger. Entered listener wrappers are tagged by technology in zoneStateManager's check map,
 * which two 30-second scheduled tasks scan for dwell and exit callbacks.
 */
package com.melmetro.sdk.zone;

import android.content.Context;

import com.melmetro.logging.Area;
import com.melmetro.logging.DiagnosticLogger;
import com.melmetro.logging.LoggerManager;
import com.melmetro.sdk.core.ConfigurationProvider;
import com.melmetro.sdk.presence.AppStateProvider;
import com.melmetro.sdk.sensor.GeoFence;
import com.melmetro.sdk.sensor.GeoFenceReading;
import com.melmetro.sdk.sensor.GeoFenceSensor;
import com.melmetro.sdk.sensor.GeoFenceTransitionType;
import com.melmetro.sdk.sensor.LocationServicesReading;
import com.melmetro.sdk.sensor.LocationServicesSensor;
import com.melmetro.sdk.sensor.ReadingListener;
import com.melmetro.sdk.sensor.Sensor;
import com.melmetro.sdk.sensor.SensorManager;
import com.melmetro.sdk.sensor.SensorStatusError;
import com.melmetro.sdk.sensor.Status;
import com.melmetro.sdk.sensor.StatusListener;
import com.melmetro.sdk.sensor.WiFiScanReading;
import com.melmetro.sdk.sensor.WiFiScanResult;
import com.melmetro.sdk.sensor.WiFiSensor;
import com.melmetro.utilities.GeoUtilities;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DefaultForegroundZoneDetector extends DefaultZoneDetectorBase implements StatusListener {
    /**
     * Splits detection by circle size, where radius is the trigger radius plus the registered
     * proximity. For example, 60 + 50 = 110 goes to the geofence sensor, while 60 + 30 = 90 is
     * checked against location fixes.
     */
    private final static int MIN_GEO_FENCE_RADIUS_IN_METERS = 100;
    /**
     * Read once from settings. It gates opening the Wi-Fi sensor both at construction and when an
     * "enable" action is satisfied.
     */
    private final boolean isWiFiEnabledInForeground;
    /**
     * Only together with isWiFiEnabledInForeground does it make the constructor open the Wi-Fi
     * sensor up front.
     */
    private final boolean isWiFiEnabledWithoutGeofencing;
    /**
     * One thread runs both periodic tasks, so a dwell pass and an exit pass never overlap. close()
     * shuts it down.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Period of the dwell task and the minimum gap between two onDwelled calls for one wrapper, in
     * milliseconds (30 s).
     */
    private final static int DWELL_TIME = 30 * 1000;
    /**
     * Period of the exit task and how long a beacon-tagged wrapper may go without a sighting
     * before it is exited, in milliseconds.
     */
    private final static int EXIT_TIME = 30 * 1000;
    // region Concurrent data structure fields
    private final Object sensorTypeToReferenceCountLock = new Object();

    /**
     * Reference counts per sensor class, always read and written under
     * sensorTypeToReferenceCountLock. When a count falls back to zero, the sensor is closed and
     * dropped from sensorTypeToSensor.
     */
    private final ConcurrentHashMap<Class, Integer> sensorTypeToReferenceCount =
            new ConcurrentHashMap<>();

    /**
     * Held by the geofence reading handler and by updateZoneBasedGeoFences, so a transition is
     * never matched against a fence set that is halfway through being rebuilt.
     */
    private final Object sensorsUpdateLock = new Object();

    /**
     * Open sensors keyed by class. The constructor opens the geofence and location sensors,
     * getOrOpenSensor adds more on demand, and returnSensorReference removes and closes them.
     */
    private final ConcurrentHashMap<Class, Sensor> sensorTypeToSensor =
            new ConcurrentHashMap<>();

    /**
     * Zones from the last setRelevantZones call, keyed by zone id.
     */
    private final ConcurrentHashMap<String, ZoneParcelable> relevantIdToZone =
            new ConcurrentHashMap<>();

    /**
     * Every trigger of every relevant zone, keyed by trigger id; a later trigger with the same id
     * replaces an earlier one.
     */
    private final ConcurrentHashMap<String, ZoneParcelable.TriggerParcelable> relevantIdToTrigger =
            new ConcurrentHashMap<>();

    /**
     * Maps a trigger id to the ids of zones that hold an action pointing at that trigger.
     */
    private final ConcurrentHashMap<String, ConcurrentSkipListSet<String>> relevantTriggerIdToActionsZoneIds =
            new ConcurrentHashMap<>();

    /**
     * Reverse index from a component trigger id to the composite triggers that list it.
     * getActionsForTrigger uses it to climb from a fired trigger to actions attached to its
     * composites.
     */
    private final ConcurrentHashMap<String, ConcurrentSkipListSet<String>> relevantTriggerIdToCompositeTriggerIds =
            new ConcurrentHashMap<>();

    /**
     * Geofences currently handed to the sensor; updateZoneBasedGeoFences diffs against this set.
     */
    private final ConcurrentSkipListSet<GeoFence> explicitGeoFences =
            new ConcurrentSkipListSet<>();

    /**
     * Keys of "enable" actions that location fixes currently find satisfied. Fixes repeat, so this
     * set lets the location listener act only when an action flips state.
     */
    private final ConcurrentSkipListSet<String> locationEnabledActionKeys =
            new ConcurrentSkipListSet<>();
    // endregion Concurrent data structure fields

    private final Runnable dwellRunnable = new Runnable() {
        @Override
        public void run() {
            // Beacon- and geofence-tagged wrappers are checked for dwell, while
            // location-service-tagged ones get no dwell callback in this task.
            for (ZoneProximityListenerWrapper zoneProximityListenerWrapper :
                    zoneStateManager.getListenersToCheckForEvents().keySet()) {
                if (DefaultZoneDetector.Technology.MELMETRO_BEACON.equals(zoneStateManager.getListenersToCheckForEvents().get(zoneProximityListenerWrapper))) {
                    dwellEventHandler(zoneProximityListenerWrapper);
                }
                else if (DefaultZoneDetector.Technology.LOCATION_SERVICE.equals(zoneStateManager.getListenersToCheckForEvents().get(zoneProximityListenerWrapper))) {

                }
                else if (DefaultZoneDetector.Technology.GEOFENCE.equals(zoneStateManager.getListenersToCheckForEvents().get(zoneProximityListenerWrapper))) {
                    dwellEventHandler(zoneProximityListenerWrapper);
                }
            }
        }
    };

    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // Only beacon-tagged wrappers time out here; geofence-tagged ones leave through EXIT
            // transitions in the geofence listener.
            for (ZoneProximityListenerWrapper zoneProximityListenerWrapper :
                    zoneStateManager.getListenersToCheckForEvents().keySet()) {
                if (zoneStateManager.getListenersToCheckForEvents().get(zoneProximityListenerWrapper).equals(DefaultZoneDetector.Technology.MELMETRO_BEACON)) {
                    // For example, a wrapper last sighted at t and checked at t + 35 s is exited,
                    // but one checked at t + 20 s waits for the next pass.
                    if (System.currentTimeMillis() - zoneProximityListenerWrapper.getLastCalled() >= EXIT_TIME) {
                        ZoneReading reading = new MelmetroZoneReading(zoneProximityListenerWrapper.getZone(),
                                System.currentTimeMillis(), 1, zoneProximityListenerWrapper.getProximity());
                        zoneProximityListenerWrapper.getListener().onExited(zoneProximityListenerWrapper.getProximity(),
                                reading);
                        // Reset and removal follow the callback, so the next sighting of this zone
                        // counts as a fresh entry.
                        zoneProximityListenerWrapper.setWithinZone(false);
                        zoneStateManager.getListenersToCheckForEvents().remove(zoneProximityListenerWrapper);
                    }
                }
                else if (zoneStateManager.getListenersToCheckForEvents().get(zoneProximityListenerWrapper).equals(DefaultZoneDetector.Technology.LOCATION_SERVICE)) {

                }
            }
        }
    };

    /**
     * Runs on each geofence transition and matches the fired fence to triggers by geometry, not by
     * identity.
     */
    private final ReadingListener<GeoFenceReading> geoFenceReadingListener =
            new ReadingListener<GeoFenceReading>() {
                // region Helper Methods
                private boolean isGeoFenceInTrigger(
                        GeoFenceReading geoFenceReading, double latitude, double longitude, int radius) {
                    // Circle A is the fence that fired and circle B is the trigger circle at the
                    // given radius.
                    GeoUtilities.CircleRelationship relationship = GeoUtilities.circleRelationship(
                            geoFenceReading.getGeoFence().getLatitude(),
                            geoFenceReading.getGeoFence().getLongitude(),
                            geoFenceReading.getGeoFence().getRadius(),
                            latitude,
                            longitude,
                            radius
                    );

                    // True only when the relationship is none of Overlap, NoOverlap and
                    // AContainsB, so any other relationship, such as BContainsA, counts as this
                    // trigger's fence.
                    return !(GeoUtilities.CircleRelationship.Overlap.equals(relationship) ||
                            GeoUtilities.CircleRelationship.NoOverlap.equals(relationship) ||
                            GeoUtilities.CircleRelationship.AContainsB.equals(relationship));
                }
                // endregion Helper Methods

                @Override
                public void onRead(final Sensor sensor, final GeoFenceReading reading) {
                    // Blocks updateZoneBasedGeoFences while one transition is evaluated against
                    // all triggers.
                    synchronized (sensorsUpdateLock) {
                        // Every relevant geo-radial trigger is tested, not only the one whose
                        // fence fired, because the reading carries only the fence.
                        for (ZoneParcelable.TriggerParcelable trigger : relevantIdToTrigger.values()) {
                            if (!"geo_radial".equals(trigger.getType())) {
                                // We only handle geo-radial triggers here
                                continue;
                            }

                            // Handle "detect" actions (entry/exit reported by the geofence sensor)
                            // and "enable" actions
                            for (Map.Entry<ZoneParcelable, List<ZoneParcelable.ActionParcelable>> entry :
                                    getActionsForTrigger(trigger).entrySet()) {
                                final ZoneParcelable zone = entry.getKey();
                                for (ZoneParcelable.ActionParcelable action : entry.getValue()) {
                                    if ("detect".equals(action.getType())) {
                                        // Get proximity from zone (if exists)
                                        // else not satisfied, jump out
                                        ConcurrentHashMap<Integer, Integer> proximityToCount =
                                                zoneToProximityToCount.get(zone);
                                        // A zone that has no registered proximities has no
                                        // listeners to notify.
                                        if (null == proximityToCount) {
                                            continue;
                                        }
                                        for (int proximity : proximityToCount.keySet()) {
                                            // Add proximity to trigger radius
                                            // If geofence isn't in triggered area, jump out
                                            int radius = trigger.getRadius() + proximity;
                                            if (!isGeoFenceInTrigger(
                                                    reading, trigger.getLatitude(), trigger.getLongitude(), radius)) {
                                                continue;
                                            }

                                            // On entry, wrappers not yet inside are marked,
                                            // timestamped and tagged GEOFENCE for the dwell task
                                            // before their callbacks run. Wrappers already inside
                                            // only refresh lastCalled.
                                            if (GeoFenceTransitionType.ENTER.equals(reading.getTransitionType())) {
                                                // This reading carries the enlarged radius, whereas
                                                // the location listener's reading carries the bare
                                                // proximity.
                                                ZoneReading zoneReading =
                                                        new MelmetroZoneReading(zone, System.currentTimeMillis(),
                                                                1, radius);

                                                for (ZoneProximityListenerWrapper zoneProximityListenerWrapper :
                                                        getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                                    if (!zoneProximityListenerWrapper.isWithinZone()) {
                                                        zoneProximityListenerWrapper.setWithinZone(true);
                                                        zoneProximityListenerWrapper.setEnterTime(System.currentTimeMillis());
                                                        zoneProximityListenerWrapper.setLastDwelled(zoneProximityListenerWrapper.getEnterTime());
                                                        zoneProximityListenerWrapper.setLastCalled(zoneProximityListenerWrapper.getEnterTime());
                                                        zoneStateManager.getListenersToCheckForEvents().put(zoneProximityListenerWrapper, DefaultZoneDetector.Technology.GEOFENCE);
                                                        zoneManager.onZoneEntered(zoneReading);
                                                        zoneProximityListenerWrapper.getListener().onEntered(radius, zoneReading);
                                                    }
                                                    else {
                                                        zoneProximityListenerWrapper.setLastCalled(System.currentTimeMillis());
                                                    }
                                                }
                                            } else if (GeoFenceTransitionType.EXIT.equals(reading.getTransitionType())) {
                                                ZoneReading zoneReading =
                                                        new MelmetroZoneReading(zone, System.currentTimeMillis(),
                                                                1, radius);

                                                // onExited is sent to every wrapper for this zone
                                                // and proximity, whether or not it was marked
                                                // inside, and each one is then dropped from the
                                                // dwell and exit checks.
                                                for (ZoneProximityListenerWrapper zoneProximityListenerWrapper :
                                                        getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                                    zoneProximityListenerWrapper.getListener().onExited(radius, zoneReading);
                                                    zoneProximityListenerWrapper.setWithinZone(false);

                                                    zoneStateManager.getListenersToCheckForEvents().remove(zoneProximityListenerWrapper);
                                                }
                                            }
                                        }
                                    } else if ("enable".equals(action.getType())) {
                                        // "enable" actions compare against the trigger's own
                                        // radius, with no proximity added.
                                        if (isGeoFenceInTrigger(reading, trigger.getLatitude(), trigger.getLongitude(), trigger.getRadius())) {
                                            if (GeoFenceTransitionType.ENTER.equals(reading.getTransitionType())) {
                                                // Depth starts at 0 for the cycle guard in
                                                // updateTriggersForAction.
                                                updateTriggersForAction(action, true, 0);
                                            } else if (GeoFenceTransitionType.EXIT.equals(reading.getTransitionType())) {
                                                updateTriggersForAction(action, false, 0);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            };

    private final ReadingListener<LocationServicesReading> locationServicesReadingListener =
            new ReadingListener<LocationServicesReading>() {
                @Override
                public void onRead(final Sensor sensor, final LocationServicesReading reading) {
                    // Handles only circles under the geofence threshold, and runs without
                    // sensorsUpdateLock.
                    for (ZoneParcelable.TriggerParcelable trigger : relevantIdToTrigger.values()) {
                        if (!"geo_radial".equals(trigger.getType())) {
                            // We only handle geo-radial triggers here
                            continue;
                        }

                        // A geo-radial trigger without centre or radius aborts the whole reading,
                        // because the exception leaves onRead before any remaining trigger is
                        // processed.
                        if (null == trigger.getRadius() ||
                                null == trigger.getLatitude() ||
                                null == trigger.getLongitude()) {
                            throw new IllegalStateException(String.format(Locale.US,
                                    "Trigger %1$s of type geo_radial is missing location and/or radius",
                                    trigger.getTriggerId()));
                        }

                        // Handle "detect" actions for triggers in range and "enable" actions
                        for (Map.Entry<ZoneParcelable, List<ZoneParcelable.ActionParcelable>> entry :
                                getActionsForTrigger(trigger).entrySet()) {
                            final ZoneParcelable zone = entry.getKey();
                            for (ZoneParcelable.ActionParcelable action : entry.getValue()) {
                                if ("detect".equals(action.getType())) {
                                    // Get proximity from zone (if exists) else not satisfied, jump out
                                    ConcurrentHashMap<Integer, Integer> proximityToCount =
                                            zoneToProximityToCount.get(zone);
                                    if (null == proximityToCount) {
                                        continue;
                                    }
                                    for (int proximity : proximityToCount.keySet()) {
                                        // Add proximity to trigger radius
                                        int triggerRadius = trigger.getRadius() + proximity;

                                        // If the circle is larger than the minimum, handle by the geo-fence manager, jump out
                                        if (triggerRadius >= MIN_GEO_FENCE_RADIUS_IN_METERS) {
                                            continue;
                                        }
                                        // Circle A is the fix with its accuracy as radius, and
                                        // circle B is the enlarged trigger circle.
                                        GeoUtilities.CircleRelationship relationship = GeoUtilities.circleRelationship(
                                                reading.getLocation().getLatitude(),
                                                reading.getLocation().getLongitude(),
                                                reading.getLocation().getAccuracy(),
                                                trigger.getLatitude(),
                                                trigger.getLongitude(),
                                                triggerRadius);
                                        // Entry needs the whole accuracy circle inside the trigger
                                        // circle, so a fix with poor accuracy near the edge does
                                        // not count. Only entry is reported from this path.
                                        if (GeoUtilities.CircleRelationship.BContainsA.equals(relationship)) {
                                            // Here the reading's value is the proximity, not the
                                            // enlarged radius used in the geofence path.
                                            MelmetroZoneReading zoneReading =
                                                    new MelmetroZoneReading(zone, System.currentTimeMillis(), 1, proximity);

                                            for (ZoneProximityListenerWrapper zoneProximityListenerWrapper :
                                                    getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                                if (!zoneProximityListenerWrapper.isWithinZone()) {
                                                    zoneProximityListenerWrapper.setWithinZone(true);
                                                    zoneProximityListenerWrapper.setEnterTime(System.currentTimeMillis());
                                                    zoneProximityListenerWrapper.setLastDwelled(zoneProximityListenerWrapper.getEnterTime());
                                                    zoneProximityListenerWrapper.setLastCalled(zoneProximityListenerWrapper.getEnterTime());
                                                    zoneStateManager.getListenersToCheckForEvents().put(zoneProximityListenerWrapper, DefaultZoneDetector.Technology.LOCATION_SERVICE);
                                                    zoneManager.onZoneEntered(zoneReading);
                                                    zoneProximityListenerWrapper.getListener().onEntered(proximity, zoneReading);
                                                } else {
                                                    zoneProximityListenerWrapper.setLastCalled(System.currentTimeMillis());
                                                }
                                            }
                                        }
                                    }
                                } else if ("enable".equals(action.getType())) {
                                    // Inside means the fix's accuracy circle lies within the
                                    // trigger's own radius. Unlike the "detect" branch, this test
                                    // applies at every trigger size.
                                    boolean inside = GeoUtilities.CircleRelationship.BContainsA.equals(
                                            GeoUtilities.circleRelationship(
                                                    reading.getLocation().getLatitude(),
                                                    reading.getLocation().getLongitude(),
                                                    reading.getLocation().getAccuracy(),
                                                    trigger.getLatitude(),
                                                    trigger.getLongitude(),
                                                    trigger.getRadius()));
                                    // Identifies one action, e.g. "zone1/trig7/0". indexOf returns
                                    // the first equal element, so equal actions in one list share
                                    // a key.
                                    String key = zone.getZoneId() + "/" + trigger.getTriggerId() + "/"
                                            + entry.getValue().indexOf(action);
                                    // add returns true only for a new key and remove only for a
                                    // present one, so state changes alone reach
                                    // updateTriggersForAction. For example, the first inside fix
                                    // enables, a second inside fix does nothing, and the next
                                    // outside fix disables.
                                    if (inside ? locationEnabledActionKeys.add(key) : locationEnabledActionKeys.remove(key)) {
                                        updateTriggersForAction(action, inside, 0);
                                    }
                                }
                            }
                        }
                    }
                }
            };

    private final ReadingListener<WiFiScanReading> wifiScanReadingListener =
            new ReadingListener<WiFiScanReading>() {
                @Override
                public void onRead(final Sensor sensor, final WiFiScanReading reading) {
                    WiFiScanResult wiFiScanResult = reading.getWifiScanResult();
                    // With no events listener set, scan results are dropped.
                    if (null != zoneEventsListener) {
                        zoneEventsListener.onWiFiObservedInZone(wiFiScanResult);
                    }
                }
            };

    /**
     * The geofence and location sensors are opened here and kept for the detector's lifetime; they
     * are not counted in sensorTypeToReferenceCount.
     */
    public DefaultForegroundZoneDetector(
            Context context,
            AppStateProvider appStateProvider,
            ConfigurationProvider settings,
            ZoneStateManager stateManager,
            ZoneManager manager
    ) {
        super(manager, stateManager);

        isWiFiEnabledInForeground = settings.isWiFiEnabledInForeground();
        isWiFiEnabledWithoutGeofencing = settings.isWiFiScanningEnabledWithoutGeofencing();

        // SensorManager must be initialised before getInstance().open is called below.
        SensorManager.initialize(context, appStateProvider, settings);
        sensorTypeToSensor.put(
                GeoFenceSensor.class,
                SensorManager.getInstance().open(GeoFenceSensor.class, geoFenceReadingListener, this));
        sensorTypeToSensor.put(
                LocationServicesSensor.class,
                SensorManager.getInstance().open(
                        LocationServicesSensor.class, locationServicesReadingListener, this));
        // Only when both settings are on is Wi-Fi scanned from the start; otherwise it is opened
        // through "enable" actions.
        if (isWiFiEnabledInForeground && isWiFiEnabledWithoutGeofencing ) {
            sensorTypeToSensor.put(
                    WiFiSensor.class,
                    SensorManager.getInstance().open(WiFiSensor.class, wifiScanReadingListener, this));
        }
        // Both tasks first run 30 s after construction and then every 30 s on the single scheduler
        // thread.
        scheduler.scheduleAtFixedRate(dwellRunnable, DWELL_TIME, DWELL_TIME, TimeUnit.MILLISECONDS);
        scheduler.scheduleAtFixedRate(exitRunnable, EXIT_TIME, EXIT_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends onDwelled at most once per DWELL_TIME per wrapper, measured from lastDwelled, which
     * entry sets to the enter time. For example, a wrapper entered at t dwells on the pass at or
     * after t + 30 s, then again about 30 s later.
     */
    private void dwellEventHandler(ZoneProximityListenerWrapper zoneProximityListenerWrapper) {
        if (System.currentTimeMillis() - zoneProximityListenerWrapper.getLastDwelled() >= DWELL_TIME) {
            ZoneReading reading = new MelmetroZoneReading(zoneProximityListenerWrapper.getZone(), System.currentTimeMillis(),
                    1, zoneProximityListenerWrapper.getProximity());
            // lastDwelled is moved before the callback, so the next pass measures from now even if
            // the listener takes time.
            zoneProximityListenerWrapper.setLastDwelled(System.currentTimeMillis());
            zoneProximityListenerWrapper.getListener().onDwelled(zoneProximityListenerWrapper.getProximity(), reading);
        }
    }

    // region Helper Methods
    private Map<ZoneParcelable, List<ZoneParcelable.ActionParcelable>> getActionsForTrigger(
            ZoneParcelable.TriggerParcelable trigger) {
        // Result maps each zone to its actions reachable from this trigger, either directly or
        // through composites that contain it.
        Map<ZoneParcelable, List<ZoneParcelable.ActionParcelable>> actions = new HashMap<>();

        if (relevantTriggerIdToActionsZoneIds.containsKey(trigger.getTriggerId())) {
            // The action's trigger id is checked again because the zone's action list also holds
            // actions for other triggers.
            for (String zoneId : relevantTriggerIdToActionsZoneIds.get(trigger.getTriggerId())) {
                ZoneParcelable zone = relevantIdToZone.get(zoneId);
                for (ZoneParcelable.ActionParcelable action : zone.getActions()) {
                    if (trigger.getTriggerId().equals(action.getTriggerId())) {
                        if (!actions.containsKey(zone)) {
                            actions.put(zone, new ArrayList<ZoneParcelable.ActionParcelable>());
                        }
                        actions.get(zone).add(action);
                    }
                }
            }
        }

        if (relevantTriggerIdToCompositeTriggerIds.containsKey(trigger.getTriggerId())) {
            for (String compositeTriggerId : relevantTriggerIdToCompositeTriggerIds.get(trigger.getTriggerId())) {
                // Recurses into each composite, and putAll replaces any list already stored for
                // the same zone. For example, if zone Z has actions on t1 and on composite c
                // containing t1, Z ends up mapped to c's actions.
                actions.putAll(getActionsForTrigger(relevantIdToTrigger.get(compositeTriggerId)));
            }
        }

        return actions;
    }

    /**
     * Preconditions: the trigger must be non-null, geo-radial and carry a radius; each failure
     * throws IllegalArgumentException.
     */
    private HashSet<GeoFence> getGeoFencesForTrigger(ZoneParcelable.TriggerParcelable trigger) {
        if (null == trigger) {
            throw new IllegalArgumentException("'trigger' can not be null");
        } else if (!"geo_radial".equals(trigger.getType())) {
            throw new IllegalArgumentException("'trigger' must be geo-radial");
        } else if (null == trigger.getRadius()) {
            throw new IllegalArgumentException("'trigger' must be geo-fencable");
        }

        // Builds one fence per registered proximity of each zone with a "detect" action on this
        // trigger, at the trigger centre with radius trigger radius plus proximity.
        HashSet<GeoFence> fences = new HashSet<>();
        for (Map.Entry<ZoneParcelable, List<ZoneParcelable.ActionParcelable>> entry :
                getActionsForTrigger(trigger).entrySet()) {
            for (ZoneParcelable.ActionParcelable action : entry.getValue()) {
                if ("detect".equals(action.getType())) {
                    final Zone zone = entry.getKey();
                    ConcurrentHashMap<Integer, Integer> proximityToCount = zoneToProximityToCount.get(zone);
                    if (null == proximityToCount) {
                        continue;
                    }
                    for (int proximity : proximityToCount.keySet()) {
                        // Add proximity to trigger radius
                        int radius = trigger.getRadius() + proximity;

                        // If the circle is smaller than the smallest, jump out
                        if (radius < MIN_GEO_FENCE_RADIUS_IN_METERS) {
                            continue;
                        }
                        fences.add(new GeoFence(
                                trigger.getLatitude(),
                                trigger.getLongitude(),
                                radius));
                    }
                }
            }
        }
        return fences;
    }

    /**
     * Returns the cached sensor for the class, or opens it with the matching reading listener and
     * caches it. Classes other than the geofence, location and Wi-Fi sensors throw
     * IllegalArgumentException.
     */
    @SuppressWarnings("unchecked cast")
    private <T extends Sensor> T getOrOpenSensor(Class<T> sensorType) {
        if (sensorTypeToSensor.containsKey(sensorType)) {
            return (T) sensorTypeToSensor.get(sensorType);
        }

        ReadingListener readingListener = null;

        if (GeoFenceSensor.class.equals(sensorType)) {
            readingListener = geoFenceReadingListener;
        } else if (LocationServicesSensor.class.equals(sensorType)) {
            readingListener = locationServicesReadingListener;
        } else if (WiFiSensor.class.equals(sensorType)) {
            readingListener = wifiScanReadingListener;
        } else {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "Unsupported sensor type: %1$s", sensorType));
        }

        // Opens with this detector as status listener, like the constructor does.
        Sensor sensor = SensorManager.getInstance().open(sensorType, readingListener, this);

        sensorTypeToSensor.put(sensorType, sensor);

        return (T) sensor;
    }

    /**
     * Counts one more user of the sensor type, then returns the cached or newly opened sensor. The
     * call stack is logged at debug level to trace who takes references.
     */
    private <T extends Sensor> T getSensorReference(Class<T> sensorType) {
        LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                "DefaultBackgroundZoneDetector.getSensorReference(%1$s) [%2$s]",
                sensorType.getSimpleName(),
                DiagnosticLogger.stackTraceToString(Thread.currentThread().getStackTrace()));
        // A type with no entry starts from 0, so the first caller sets the count to 1.
        synchronized (sensorTypeToReferenceCountLock) {
            if (!sensorTypeToReferenceCount.containsKey(sensorType)) {
                sensorTypeToReferenceCount.put(sensorType, 0);
            }
            int count = sensorTypeToReferenceCount.get(sensorType) + 1;
            sensorTypeToReferenceCount.put(sensorType, count);
            LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                    "DefaultBackgroundZoneDetector.getSensorReference(%1$s) New count:%2$d",
                    sensorType.getSimpleName(),
                    count);
        }
        // The sensor is fetched or opened after the count lock is released.
        return getOrOpenSensor(sensorType);
    }

    /**
     * Caller must hold zoneToProximityToCountLock. Returns true only when the proximity is new for
     * the zone, which means the fence set must change. For example, registering (Z, 50) twice
     * returns true with count 1, then false with count 2.
     */
    private boolean registerZoneInternal(final Zone zone, final int proximity) {
        boolean addedProximity = false;

        if(!zoneToProximityToCount.containsKey(zone)) {
            zoneToProximityToCount.put(zone, new ConcurrentHashMap<Integer, Integer>());
        }
        if (!zoneToProximityToCount.get(zone).containsKey(proximity)) {
            zoneToProximityToCount.get(zone).put(proximity, 0);
            addedProximity = true;
        }
        int count = zoneToProximityToCount.get(zone).get(proximity) + 1;
        zoneToProximityToCount.get(zone).put(proximity, count);

        return addedProximity;
    }

    /**
     * Drops one reference, and when the count read beforehand was at most 1, closes and forgets
     * the sensor.
     */
    private <T extends Sensor> void returnSensorReference(Class<T> sensorType) {
        Integer counter;
        synchronized (sensorTypeToReferenceCountLock) {
            counter = sensorTypeToReferenceCount.get(sensorType);

            if (null == counter || counter <= 0) {
                // A missing or zero count logs an error and leaves the map unchanged, but a zero
                // count still satisfies the close condition below.
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(),
                        "DefaultBackgroundZoneDetector.returnSensorReference(%1$s): Sensor type reference counting is bad",
                        sensorType.getSimpleName());
            } else {
                sensorTypeToReferenceCount.put(sensorType, counter - 1);
                LoggerManager.getInstance().getHelper().debug(Area.PRESENCE.getValue(),
                        "DefaultBackgroundZoneDetector.returnSensorReference(%1$s) New count:%2$d",
                        sensorType.getSimpleName(),
                        counter - 1);
            }
        }

        // The count read before decrementing; at most 1 means the reference count reached 0
        if (null != counter && counter <= 1) {
            T sensor = (T) sensorTypeToSensor.get(sensorType);
            if (null != sensor) {
                // Removed from the map before closing, so getOrOpenSensor opens a fresh sensor for
                // the next reference.
                Sensor removed = sensorTypeToSensor.remove(sensorType);
                removed.close();
            } else {
                LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(),
                        "DefaultBackgroundZoneDetector.returnSensorReference(%1$s): No sensor for reference count that just reached 0",
                        sensorType.getSimpleName());
            }
        }
    }

    /**
     * Applies an "enable" action's state to the triggers it lists. In the shown code only Wi-Fi
     * triggers react: satisfied takes a Wi-Fi sensor reference, anything else returns one.
     */
    private void updateTriggersForAction(
            final ZoneParcelable.ActionParcelable action, final boolean actionSatisfied, final int depth) {
        if (!"enable".equals(action.getType())) {
            throw new IllegalArgumentException("'action' must be of 'enable' type");
        }
        // Cycle guard against cyclic zone-trigger-action hierarchies; callers in this class pass
        // 0.
        if (depth > 100) {
            LoggerManager.getInstance().getHelper().error(Area.PRESENCE.getValue(), "Server sent cyclical zone-trigger-action hierarchy");
            return;
        }

        for (String triggerId : action.getAppliesToTriggers()) {
            ZoneParcelable.TriggerParcelable trigger = relevantIdToTrigger.get(triggerId);

            // Trigger ids not among the relevant zones are skipped.
            if (null != trigger) {
                if ("wifi".equals(trigger.getType())) {
                    // Any other case, including a satisfied action while Wi-Fi is off in the
                    // foreground, goes to the else branch and returns one reference.
                    if (actionSatisfied && isWiFiEnabledInForeground) {
                        WiFiSensor wifiSensor = getSensorReference(WiFiSensor.class);
                        // The last cached scan is replayed at once, so the events listener does
                        // not wait for the next scan.
                        WiFiScanReading reading = wifiSensor.getLastReading();
                        if (null != reading) {
                            wifiScanReadingListener.onRead(wifiSensor, reading);
                        }
                    } else {
                        returnSensorReference(WiFiSensor.class);
                    }
                }

            }
        }
    }

    /**
     * Rebuilds the wanted fences from every registered zone's geo-radial triggers that have a
     * radius, then adds the new fences and removes the ones no longer wanted. A fence appears only
     * if setRelevantZones indexed a "detect" action for that trigger.
     */
    private void updateZoneBasedGeoFences() {
        synchronized (sensorsUpdateLock) {
            HashSet<GeoFence> desiredGeoFences = new HashSet<>();

            for (Zone zone : zoneToProximityToCount.keySet()) {
                for (ZoneParcelable.TriggerParcelable trigger : zone.getTriggers()) {
                    if ("geo_radial".equals(trigger.getType())) {
                        if (trigger.getRadius() != null) {
                            desiredGeoFences.addAll(getGeoFencesForTrigger(trigger));
                        }
                    }
                }
            }

            // The constructor opened this sensor, so it is present until close().
            GeoFenceSensor geoFenceSensor = (GeoFenceSensor)sensorTypeToSensor.get(GeoFenceSensor.class);

            for (GeoFence desiredGeoFence : desiredGeoFences) {
                if (!explicitGeoFences.contains(desiredGeoFence)) {
                    geoFenceSensor.addGeoFence(desiredGeoFence);
                }
            }

            for (GeoFence existingGeoFence : explicitGeoFences) {
                if (!desiredGeoFences.contains(existingGeoFence)) {
                    geoFenceSensor.removeGeoFence(existingGeoFence);
                }
            }

            // The baseline is swapped while still under sensorsUpdateLock, so the next diff starts
            // from what the sensor now holds.
            explicitGeoFences.clear();
            explicitGeoFences.addAll(desiredGeoFences);
        }
    }
    // endregion Helper Methods

    // region ZoneDetectorEngine Methods
    @Override
    public void close() {
        // shutdown lets a running pass finish but starts no new ones. The closed sensors stay in
        // sensorTypeToSensor.
        scheduler.shutdown();
        for (Sensor sensor : sensorTypeToSensor.values()) {
            sensor.close();
        }
    }

    @Override
    public void registerZone(final Zone zone, final int proximity) {
        // Counts are changed under the zone lock, and the fence rebuild runs after it is released,
        // under sensorsUpdateLock only.
        boolean updateZoneBasedGeoFences = false;
        synchronized (zoneToProximityToCountLock) {
            if (registerZoneInternal(zone, proximity)) {
                updateZoneBasedGeoFences = true;
            }
        }

        if (updateZoneBasedGeoFences) {
            updateZoneBasedGeoFences();
        }
    }

    @Override
    public void registerZones(List<AbstractMap.SimpleEntry<Zone, Integer>> zonesAndProximities) {
        boolean updateZoneBasedGeoFences = false;
        synchronized (zoneToProximityToCountLock) {
            Iterator<AbstractMap.SimpleEntry<Zone, Integer>> iter = zonesAndProximities.iterator();

            while(iter.hasNext()) {
                AbstractMap.SimpleEntry<Zone, Integer> pair = iter.next();
                // Pairs with a null zone or proximity are skipped silently.
                if(null != pair.getKey() && null != pair.getValue()) {
                    if(registerZoneInternal(pair.getKey(), pair.getValue())) {
                        updateZoneBasedGeoFences = true;
                    }
                }
            }
        }

        // At most one rebuild runs however many pairs added new proximities.
        if (updateZoneBasedGeoFences) {
            updateZoneBasedGeoFences();
        }
    }

    @Override
    public void onErrorReceived(Sensor sensor, SensorStatusError sensorStatusError) {

    }

    @Override
    public void onStatusChanged(Sensor sensor, Status status) {

    }

    @Override
    public void setRelevantZones(Collection<ZoneParcelable> zones) {
        // The four indexes are cleared and refilled without a lock, and locationEnabledActionKeys
        // is kept as it was.
        relevantIdToZone.clear();
        relevantIdToTrigger.clear();
        relevantTriggerIdToCompositeTriggerIds.clear();
        relevantTriggerIdToActionsZoneIds.clear();

        for (ZoneParcelable zone : zones) {
            relevantIdToZone.put(zone.getZoneId(), zone);

            for (ZoneParcelable.TriggerParcelable trigger : zone.getTriggers()) {
                relevantIdToTrigger.put(trigger.getTriggerId(), trigger);

                // Inverts composite membership; for example, composite c listing t1 and t2 yields
                // t1 → {c} and t2 → {c}.
                if ("composite".equals(trigger.getType())) {
                    for (String triggerId : trigger.getTriggers()) {
                        if (!relevantTriggerIdToCompositeTriggerIds.containsKey(triggerId)) {
                            relevantTriggerIdToCompositeTriggerIds.put(
                                    triggerId, new ConcurrentSkipListSet<String>());
                        }
                        relevantTriggerIdToCompositeTriggerIds.get(triggerId).add(trigger.getTriggerId());
                    }
                }
            }

            // Each zone is indexed under its action's trigger id, even when that trigger is
            // defined by another zone.
            for (ZoneParcelable.ActionParcelable action : zone.getActions()) {
                if (!relevantTriggerIdToActionsZoneIds.containsKey(action.getTriggerId())) {
                    relevantTriggerIdToActionsZoneIds.put(
                            action.getTriggerId(), new ConcurrentSkipListSet<String>());
                }
                relevantTriggerIdToActionsZoneIds.get(action.getTriggerId()).add(zone.getZoneId());
            }
        }
    }

    @Override
    public void setZoneEventsListener(ZoneEventsListener listener) {
        // Read by the Wi-Fi listener, and null turns forwarding off.
        zoneEventsListener = listener;
    }

    @Override
    public void unregisterZone(final Zone zone) {
        boolean updateZoneBasedGeoFences = false;
        synchronized (zoneToProximityToCountLock) {
            // Drops every proximity of the zone at once, whatever their counts.
            if (null != zoneToProximityToCount.remove(zone)) {
                updateZoneBasedGeoFences = true;
            }
        }

        if (updateZoneBasedGeoFences) {
            updateZoneBasedGeoFences();
        }
    }

    @Override
    public void unregisterZone(final Zone zone, final int proximity) {
        boolean updateZoneBasedGeoFences = false;
        synchronized (zoneToProximityToCountLock) {
            if (zoneToProximityToCount.containsKey(zone) &&
                    zoneToProximityToCount.get(zone).containsKey(proximity)) {
                int count = zoneToProximityToCount.get(zone).get(proximity);

                // Decrements the count. At zero, the proximity is removed, the zone too if it has
                // none left, and fences are rebuilt; otherwise the lower count is stored. For
                // example, (Z, 50) registered twice needs two calls before its fence goes.
                if (0 >= --count) {
                    zoneToProximityToCount.get(zone).remove(proximity);
                    updateZoneBasedGeoFences = true;

                    if (zoneToProximityToCount.get(zone).size() <= 0) {
                        zoneToProximityToCount.remove(zone);
                    }
                } else {
                    zoneToProximityToCount.get(zone).put(proximity, count);
                }
            }
        }

        if (updateZoneBasedGeoFences) {
            updateZoneBasedGeoFences();
        }
    }
    // endregion ZoneDetectorEngine Methods
}
