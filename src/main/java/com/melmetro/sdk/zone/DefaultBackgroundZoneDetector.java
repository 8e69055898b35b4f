/*
 * Detects zone entry, dwell and exit while the app is in the background, and runs enable actions,
 * using geo-fence, location-services and Wi-Fi sensor readings. setRelevantZones builds id lookups
 * from zone, trigger and action data. The register and unregister calls keep a count per zone and
 * proximity, and when the set of proximities changes, the geo-fences given to the geo-fence sensor
 * are recomputed. Geo-radial circles of 100 m or more are matched through geo-fence transitions,
 * and smaller ones through location fixes. Entering a zone tags the listener wrapper in the zone
 * state manager with the technology that produced it, and two 30-second timer tasks use that tag
 * to send dwell events and to time out beacon entries. Enable actions take and return
 * reference-counted location-services and Wi-Fi sensors for the triggers they name.
 */
package com.melmetro.sdk.zone;

import android.content.Context;
import android.text.TextUtils;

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
import com.melmetro.sdk.zone.DefaultZoneDetector.Technology;
import com.melmetro.sdk.zone.ZoneParcelable.ActionParcelable;
import com.melmetro.sdk.zone.ZoneParcelable.TriggerParcelable;
import com.melmetro.utilities.GeoUtilities;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle the zone events while the app is running in the
 * background.
 */
class DefaultBackgroundZoneDetector extends DefaultZoneDetectorBase implements StatusListener {
    private static final int BACKGROUND_SCANNING_TIME = 600000;
    /**
     * Serves as both the period of the dwell check and the minimum gap between two dwell events
     * for one listener, in milliseconds.
     */
    private static final int DWELL_TIME = 30000;
    /**
     * Serves as both the period of the exit check and how long a beacon-entered listener may go
     * without lastCalled being refreshed before it is exited, in milliseconds.
     */
    private static final int EXIT_TIME = 30000;
    /**
     * Splits the two geo paths: circles of at least this radius become geo-fences on the geo-fence
     * sensor, and smaller ones are checked against location-services fixes.
     */
    private static final int MIN_GEO_FENCE_RADIUS_IN_METERS = 100;

    /**
     * Has a single worker thread, so the dwell and exit tasks never run at the same time as each
     * other.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Read once at construction, so a later configuration change does not affect an existing
     * detector.
     */
    private final boolean isWiFiEnabledInBackground;
    /**
     * Held by the geo-fence reading listener and by updateZoneBasedGeoFences, so a geo-fence
     * reading is never matched while the fence set is being replaced.
     */
    private final Object sensorsUpdateLock = new Object();
    /**
     * Holds at most one open sensor per sensor class; filled by getOrOpenSensor, and an entry is
     * removed when returnSensorReference closes that sensor.
     */
    private final ConcurrentHashMap<Class, Sensor> sensorTypeToSensor = new ConcurrentHashMap<>();
    private final Object sensorTypeToReferenceCountLock = new Object();
    /**
     * Counts outstanding getSensorReference calls per sensor class; changed only under
     * sensorTypeToReferenceCountLock, so the read-then-write increments and decrements do not
     * interleave.
     */
    private final ConcurrentHashMap<Class, Integer> sensorTypeToReferenceCount = new ConcurrentHashMap<>();
    //Used for quick look up of objects given IDs
    private final ConcurrentHashMap<String, ZoneParcelable> relevantIdToZone = new ConcurrentHashMap<>();
    /**
     * Maps trigger id to trigger across all relevant zones; a later zone carrying the same trigger
     * id replaces the earlier entry.
     */
    private final ConcurrentHashMap<String, TriggerParcelable> relevantIdToTrigger = new ConcurrentHashMap<>();
    /**
     * Maps a trigger id to the ids of zones holding an action that names that trigger; the set
     * keeps each zone id once.
     */
    private final ConcurrentHashMap<String, ConcurrentSkipListSet<String>> relevantTriggerIdToActionsZoneIds = new ConcurrentHashMap<>();
    /**
     * Maps a child trigger id to the ids of composite triggers that list it, so a composite's
     * actions can be found starting from any of its children.
     */
    private final ConcurrentHashMap<String, ConcurrentSkipListSet<String>> relevantTriggerIdToCompositeTriggerIds = new ConcurrentHashMap<>();
    /**
     * Holds the fences currently added to the geo-fence sensor; each update compares it with the
     * new set so that only the difference is added or removed.
     */
    private final ConcurrentSkipListSet<GeoFence> explicitGeoFences = new ConcurrentSkipListSet<>();
    /**
     * Enable actions on small geo-radial triggers that location services readings have enabled.
     */
    private final Set<ActionParcelable> locationEnabledActions = Collections.newSetFromMap(new ConcurrentHashMap<ActionParcelable, Boolean>());
    private final Object stopScanningFutureLock = new Object();
    private ScheduledFuture<?> stopScanningFuture;
    /**
     * Both timer tasks first run 30 s after construction and then every 30 s until close shuts the
     * scheduler down. SensorManager is initialized here, before any sensor is opened.
     */
    public DefaultBackgroundZoneDetector(Context context,
                                         AppStateProvider appStateProvider,
                                         ConfigurationProvider configurationProvider,
                                         ZoneStateManager zoneStateManager,
                                         ZoneManager zoneManager) {
        super(zoneManager, zoneStateManager);

        isWiFiEnabledInBackground = configurationProvider.isWiFiEnabledInBackground();

        SensorManager.initialize(context, appStateProvider, configurationProvider);

        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        scheduler.scheduleAtFixedRate(dwellRunnable, DWELL_TIME, DWELL_TIME, timeUnit);
        scheduler.scheduleAtFixedRate(exitRunnable, EXIT_TIME, EXIT_TIME, timeUnit);
    }

    /**
     * Sends a dwell event when at least DWELL_TIME has passed since the last one, then restarts
     * the gap from now. Since lastDwelled is seeded with the enter time, a listener entered at t=0
     * and first checked at t=25 s gets nothing; its first dwell comes at the next check, t=55 s.
     */
    private void dwellEventHandler(ZoneProximityListenerWrapper listenerWrapper) {
        if ((System.currentTimeMillis() - listenerWrapper.getLastDwelled()) >= DWELL_TIME) {
            MelmetroZoneReading reading = new MelmetroZoneReading(listenerWrapper.getZone(),
                    System.currentTimeMillis(),
                    1,
                    listenerWrapper.getProximity());
            listenerWrapper.setLastDwelled(System.currentTimeMillis());
            listenerWrapper.getListener().onDwelled(listenerWrapper.getProximity(), reading);
        }
    }

    /**
     * Collects, per zone, the actions whose trigger id matches this trigger, then adds the actions
     * of every composite trigger that contains it. There is no depth guard, so a composite that
     * contains itself, directly or through others, would recurse without end. A zone reached
     * again through a composite has the composite's actions added to its list.
     */
    private Map<ZoneParcelable, List<ActionParcelable>> getActionsForTrigger(TriggerParcelable trigger) {
        Map<ZoneParcelable, List<ActionParcelable>> result = new HashMap<>();
        if (relevantTriggerIdToActionsZoneIds.containsKey(trigger.getTriggerId())) {
            for (String zoneId : relevantTriggerIdToActionsZoneIds.get(trigger.getTriggerId())) {
                ZoneParcelable zone = relevantIdToZone.get(zoneId);
                for (com.melmetro.sdk.zone.ZoneParcelable.ActionParcelable action : zone.getActions()) {
                    // A zone's action list covers all of its triggers, so only the actions naming
                    // this trigger are kept.
                    if (trigger.getTriggerId().equals(action.getTriggerId())) {
                        if (!result.containsKey(zone)) {
                            result.put(zone, new ArrayList<ActionParcelable>());
                        }
                        result.get(zone).add(action);
                    }
                }
            }
        }

        if (relevantTriggerIdToCompositeTriggerIds.containsKey(trigger.getTriggerId())) {
            for (String compositeTriggerId : relevantTriggerIdToCompositeTriggerIds.get(trigger.getTriggerId())) {
                for (Map.Entry<ZoneParcelable, List<ActionParcelable>> entry : getActionsForTrigger(relevantIdToTrigger.get(compositeTriggerId)).entrySet()) {
                    if (!result.containsKey(entry.getKey())) {
                        result.put(entry.getKey(), new ArrayList<ActionParcelable>());
                    }
                    result.get(entry.getKey()).addAll(entry.getValue());
                }
            }
        }

        return result;
    }

    /**
     * Turns one geo-radial trigger into the fences the geo-fence sensor needs. Each detect action
     * gives one fence per registered proximity, at trigger radius plus proximity. Each enable
     * action gives one fence at the bare radius. Any circle under 100 m is left out. A non-null
     * geo_radial trigger with a radius is required, and this is checked up front with
     * IllegalArgumentException.
     */
    private HashSet<GeoFence> getGeoFencesForTrigger(TriggerParcelable trigger) {
        if (trigger == null) {
            throw new IllegalArgumentException("'trigger' can not be null");
        }
        if (!"geo_radial".equals(trigger.getType())) {
            throw new IllegalArgumentException("'trigger' must be geo-radial");
        }
        if (trigger.getRadius() == null) {
            throw new IllegalArgumentException("'trigger' must be geo-fencable");
        }

        HashSet<GeoFence> result = new HashSet<>();
        for (Map.Entry<ZoneParcelable, List<ActionParcelable>> pair : getActionsForTrigger(trigger).entrySet()) {
            for (ActionParcelable action : pair.getValue()) {
                if ("detect".equals(action.getType())) {
                    // Process "detect" actions
                    ConcurrentHashMap<Integer, Integer> proximityToCount = zoneToProximityToCount.get(pair.getKey());
                    // Zones reached through actions but never registered have no proximity map, so
                    // they add no detect fences.
                    if (proximityToCount == null) {
                        continue;
                    }
                    for (int proximity : proximityToCount.keySet()) {
                        // Example: a 60 m trigger with proximities 0 and 50 gives 60 m, which is
                        // skipped as under 100, and 110 m, which becomes a fence.
                        int radiusInMeters = trigger.getRadius() + proximity;
                        // Radii below the minimum geo-fence radius are handled by the location
                        // services reading listener instead
                        if (radiusInMeters >= MIN_GEO_FENCE_RADIUS_IN_METERS) {

                            result.add(new GeoFence(trigger.getLatitude(), trigger.getLongitude(), radiusInMeters));
                        }
                    }
                } else if ("enable".equals(action.getType())) {
                    // Triggers with a radius below the minimum geo-fence radius are covered
                    // by location services, so only the larger ones get a geo-fence here
                    if (trigger.getRadius() >= MIN_GEO_FENCE_RADIUS_IN_METERS) {
                        // This may be redundant with "detect" triggers, but the set handles that
                        result.add(new GeoFence(trigger.getLatitude(), trigger.getLongitude(), trigger.getRadius()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects fences for each geo-radial trigger with a radius on the zone, then walks up the
     * parent chain through relevantIdToZone and adds each ancestor's fences. The walk stops at a
     * zone with no parent id, at a parent not among the relevant zones, or after 100 levels, which
     * also bounds a parent cycle.
     */
    private HashSet<GeoFence> getGeoFencesForZone(Zone zone, int recursionDepth) {
        HashSet<GeoFence> result = new HashSet<GeoFence>();
        for (TriggerParcelable trigger : zone.getTriggers()) {
            // The radius check keeps out triggers that getGeoFencesForTrigger would reject, so
            // such triggers are skipped instead of throwing.
            if ("geo_radial".equals(trigger.getType()) && trigger.getRadius() != null) {
                result.addAll(getGeoFencesForTrigger(trigger));
            }
        }

        if (!TextUtils.isEmpty(zone.getParentZoneId())) {
            if (recursionDepth < 100) {
                ZoneParcelable parentZone = relevantIdToZone.get(zone.getParentZoneId());
                if (parentZone != null) {
                    result.addAll(getGeoFencesForZone(parentZone, recursionDepth + 1));
                }
            }
        }

        return result;
    }

    /**
     * Matches each geo-fence transition against every detect and enable action on the geo-radial
     * triggers. The work runs under sensorsUpdateLock, so it never overlaps a fence update.
     */
    private final ReadingListener geoFenceReadingListener = new ReadingListener<GeoFenceReading>() {

        // Compares the fired fence, passed as circle A, with a circle at the trigger's centre and
        // the given radius, passed as circle B. Any relationship other than Overlap, NoOverlap or
        // AContainsB counts as the fence belonging to the trigger.
        private boolean isGeoFenceInTrigger(GeoFenceReading geoFenceReading, double triggerGeoRadialLatitude, double triggerGeoRadialLongitude, int additionalRadius) {
            GeoUtilities.CircleRelationship relationship = GeoUtilities.circleRelationship(
                    geoFenceReading.getGeoFence().getLatitude(), geoFenceReading.getGeoFence().getLongitude(), geoFenceReading.getGeoFence().getRadius(),
                    triggerGeoRadialLatitude, triggerGeoRadialLongitude, additionalRadius);
            return (!GeoUtilities.CircleRelationship.Overlap.equals(relationship) &&
                    !GeoUtilities.CircleRelationship.NoOverlap.equals(relationship) &&
                    !GeoUtilities.CircleRelationship.AContainsB.equals(relationship));
        }

        @Override
        public void onRead(Sensor sensor, GeoFenceReading reading) {
            synchronized (sensorsUpdateLock) {
                // Every geo-radial trigger is checked, because one fence can match several
                // triggers and proximities that share a centre and radius.
                for (TriggerParcelable trigger : relevantIdToTrigger.values()) {
                    if (!"geo_radial".equals(trigger.getType())) {
                        // Ignore non-geoRadial triggers
                        continue;
                    }

                    Map<ZoneParcelable, List<ActionParcelable>> zoneParcelableListMap = getActionsForTrigger(trigger);
                    for (Map.Entry<ZoneParcelable, List<ActionParcelable>> zoneParcelableListEntry : zoneParcelableListMap.entrySet()) {
                        ZoneParcelable zone = zoneParcelableListEntry.getKey();
                        for (ActionParcelable action : zoneParcelableListEntry.getValue()) {
                            LoggerManager.getInstance().getHelper().debug(
                                    Area.PRESENCE.getValue(), "DefaultBackgroundZoneDetector.GeoFenceReadingListener.onRead() geofence %1$s [%2$s]", reading.getTransitionType(), action.getType());
                            if ("detect".equals(action.getType())) {
                                // Handle "detect"
                                ConcurrentHashMap<Integer, Integer> proximityToCount = zoneToProximityToCount.get(zone);
                                if (proximityToCount != null) {
                                    for (Integer proximity : proximityToCount.keySet()) {
                                        // Uses the same sum as getGeoFencesForTrigger, so the
                                        // reading lines up with the fence built for this
                                        // proximity; for example, 30 m of proximity on an 80 m
                                        // trigger gives 110 m.
                                        int proximityInMeters = proximity + trigger.getRadius();
                                        if (isGeoFenceInTrigger(reading, trigger.getLatitude(), trigger.getLongitude(), proximityInMeters)) {
                                            if (GeoFenceTransitionType.ENTER.equals(reading.getTransitionType())) {
                                                ZoneReading zoneReading = new MelmetroZoneReading(zone, System.currentTimeMillis(),
                                                        1, proximityInMeters);

                                                // The enter reading uses proximity plus radius; the
                                                // listener lookup uses the bare proximity, as the
                                                // location services path does.
                                                for (ZoneProximityListenerWrapper listener : getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                                    // Enter is sent once per stay; a wrapper that is
                                                    // already inside only has its lastCalled refreshed.
                                                    if (!listener.isWithinZone()) {
                                                        listener.setWithinZone(true);
                                                        listener.setEnterTime(System.currentTimeMillis());
                                                        listener.setLastDwelled(listener.getEnterTime());//  Seeds lastDwelled and lastCalled with the enter time
                                                        listener.setLastCalled(listener.getEnterTime());
                                                        // The GEOFENCE tag makes dwellRunnable send this
                                                        // wrapper dwell events and makes exitRunnable leave
                                                        // it alone, so its exit must come from a geo-fence
                                                        // EXIT.
                                                        zoneStateManager.getListenersToCheckForEvents().put(listener, Technology.GEOFENCE);
                                                        // The zone manager hears of the entry before the
                                                        // listener's own onEntered callback runs.
                                                        zoneManager.onZoneEntered(zoneReading);

                                                        listener.getListener().onEntered(proximityInMeters, zoneReading);
                                                    } else {
                                                        listener.setLastCalled(System.currentTimeMillis());
                                                    }
                                                }
                                            } else if (GeoFenceTransitionType.EXIT.equals(reading.getTransitionType())) {
                                                ZoneReading zoneReading = new MelmetroZoneReading(zone, System.currentTimeMillis(),
                                                        1, proximityInMeters);

                                                // Unlike enter, exit does not check isWithinZone.
                                                // Every wrapper for this zone and proximity gets
                                                // onExited, is then marked outside and is dropped
                                                // from event checking, whichever technology entered
                                                // it.
                                                for (ZoneProximityListenerWrapper listener : getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                                    listener.getListener().onExited(proximityInMeters, zoneReading);
                                                    listener.setWithinZone(false);
                                                    zoneStateManager.getListenersToCheckForEvents().remove(listener);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if ("enable".equals(action.getType())) {
                                // Handle "enable"
                                if (isGeoFenceInTrigger(reading, trigger.getLatitude(), trigger.getLongitude(), trigger.getRadius())) {
                                    // Each ENTER enables and each EXIT disables the action's
                                    // targets directly, with no locationEnabledActions record like
                                    // the one kept on the location path.
                                    if (GeoFenceTransitionType.ENTER.equals(reading.getTransitionType())) {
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

    /**
     * Handles geo-radial circles under 100 m, where no geo-fences exist, by comparing each
     * location fix with the trigger circle. Unlike the geo-fence listener, it takes no lock.
     */
    private final ReadingListener locationServicesReadingListener = new ReadingListener<LocationServicesReading>() {
        @Override
        public void onRead(Sensor sensor, LocationServicesReading reading) {
            for (TriggerParcelable trigger : relevantIdToTrigger.values()) {
                if (!"geo_radial".equals(trigger.getType())) {
                    // Ignore non-geoRadial triggers
                    continue;
                }

                // A geo-radial trigger without a centre or radius aborts the whole reading with
                // IllegalStateException, so later triggers in the loop are not checked for this
                // fix.
                if (trigger.getRadius() == null || trigger.getLatitude() == null || trigger.getLongitude() == null) {
                    throw new IllegalStateException(
                            String.format(Locale.US, "Trigger %1$s of type geo_radial is missing location and/or radius", trigger.getTriggerId()));
                }

                Map<ZoneParcelable, List<ActionParcelable>> zoneParcelableListMap = getActionsForTrigger(trigger);
                for (Map.Entry<ZoneParcelable, List<ActionParcelable>> zoneParcelableListEntry : zoneParcelableListMap.entrySet()) {
                    ZoneParcelable zone = zoneParcelableListEntry.getKey();
                    for (ActionParcelable action : zoneParcelableListEntry.getValue()) {
                        if ("detect".equals(action.getType())) {
                            // Handle "detect"
                            ConcurrentHashMap<Integer, Integer> proximityToCount = zoneToProximityToCount.get(zone);
                            if (proximityToCount != null) {
                                for (Integer proximity : proximityToCount.keySet()) {
                                    int proximityInMeters = proximity + trigger.getRadius();

                                    // Events are only handled here when the radius is too small for a geo-fence.
                                    if (proximityInMeters >= MIN_GEO_FENCE_RADIUS_IN_METERS) {
                                        continue;
                                    }

                                    // The fix's accuracy circle is passed as A and the trigger
                                    // circle as B. Only BContainsA enters and only NoOverlap
                                    // exits, so a fix that partly overlaps changes nothing.
                                    // Example: 20 m of proximity on a 30 m trigger gives a 50 m
                                    // circle; a fix 20 m from its centre with 10 m accuracy fits
                                    // inside, while the same fix with 40 m accuracy reaches 60 m
                                    // and only overlaps.
                                    GeoUtilities.CircleRelationship relationship = GeoUtilities.circleRelationship(
                                            reading.getLocation().getLatitude(), reading.getLocation().getLongitude(), reading.getLocation().getAccuracy(),
                                            trigger.getLatitude(), trigger.getLongitude(), proximityInMeters);
                                    if (GeoUtilities.CircleRelationship.BContainsA == relationship) {
                                        // We've entered the zone
                                        ZoneReading zoneReading = new MelmetroZoneReading(zone, System.currentTimeMillis(),
                                                1, proximity);

                                        // Here the reading and onEntered carry the bare proximity,
                                        // not proximity plus radius as the geo-fence path's
                                        // reading and callback do.
                                        for (ZoneProximityListenerWrapper listener : getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                            if (!listener.isWithinZone()) {
                                                listener.setWithinZone(true);
                                                listener.setEnterTime(System.currentTimeMillis());
                                                listener.setLastDwelled(listener.getEnterTime());//  Seeds lastDwelled and lastCalled with the enter time
                                                listener.setLastCalled(listener.getEnterTime());
                                                // Tagged LOCATION_SERVICE, the listener gets neither
                                                // dwell nor timed exit; its exit comes from a later
                                                // reading outside the zone.
                                                zoneStateManager.getListenersToCheckForEvents().put(listener, Technology.LOCATION_SERVICE);
                                                zoneManager.onZoneEntered(zoneReading);

                                                listener.getListener().onEntered(proximity, zoneReading);
                                            } else {
                                                listener.setLastCalled(System.currentTimeMillis());
                                            }
                                        }
                                    } else if (GeoUtilities.CircleRelationship.NoOverlap == relationship) {
                                        // We've left the zone
                                        ZoneReading zoneReading = new MelmetroZoneReading(zone, System.currentTimeMillis(),
                                                1, proximity);

                                        for (ZoneProximityListenerWrapper listener : getListenersForZoneAndProximity(zoneReading.getZone(), proximity)) {
                                            // Only wrappers entered by location fixes are exited
                                            // here; those entered by a geo-fence or a beacon keep
                                            // their state until their own path exits them.
                                            if (listener.isWithinZone() && Technology.LOCATION_SERVICE.equals(zoneStateManager.getListenersToCheckForEvents().get(listener))) {
                                                listener.setWithinZone(false);
                                                zoneStateManager.getListenersToCheckForEvents().remove(listener);
                                                listener.getListener().onExited(proximity, zoneReading);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if ("enable".equals(action.getType())) {
                            // Handle "enable"
                            if (trigger.getRadius() < MIN_GEO_FENCE_RADIUS_IN_METERS) {
                                // An action is enabled once when the location falls inside the
                                // trigger and disabled once when it falls outside.
                                GeoUtilities.CircleRelationship relationship = GeoUtilities.circleRelationship(
                                        reading.getLocation().getLatitude(), reading.getLocation().getLongitude(), reading.getLocation().getAccuracy(),
                                        trigger.getLatitude(), trigger.getLongitude(), trigger.getRadius());
                                // add returns false while the action is already enabled, so
                                // repeated fixes inside do not take another sensor reference;
                                // remove plays the same role on the way out and keeps references
                                // balanced.
                                if (GeoUtilities.CircleRelationship.BContainsA == relationship) {
                                    if (locationEnabledActions.add(action)) {
                                        updateTriggersForAction(action, true, 0);
                                    }
                                } else if (GeoUtilities.CircleRelationship.NoOverlap == relationship) {
                                    if (locationEnabledActions.remove(action)) {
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

    /**
     * Passes each Wi-Fi scan result to the zone events listener; with no listener set, the result
     * is dropped.
     */
    private final ReadingListener wifiScanReadingListener = new ReadingListener<WiFiScanReading>() {
        @Override
        public void onRead(Sensor sensor, WiFiScanReading reading) {
            WiFiScanResult wifiScanResult = reading.getWifiScanResult();
            if(zoneEventsListener != null) {
                zoneEventsListener.onWiFiObservedInZone(wifiScanResult);
            }
        }
    };

    /**
     * Returns the cached sensor for the class, or opens one wired to the matching reading listener
     * with this detector as the status listener. It leaves reference counts alone, so the
     * geo-fence sensor, which is opened only through here, stays open until close.
     */
    private <T extends Sensor> T getOrOpenSensor(Class<T> sensorType) {
        if (sensorTypeToSensor.containsKey(sensorType)) {
            return ((T) sensorTypeToSensor.get(sensorType));
        }

        ReadingListener listener;
        if (GeoFenceSensor.class.equals(sensorType)) {
            listener = geoFenceReadingListener;
        } else if (LocationServicesSensor.class.equals(sensorType)) {
            listener = locationServicesReadingListener;
        } else if (WiFiSensor.class.equals(sensorType)) {
            listener = wifiScanReadingListener;
        } else {
            // Any class other than the three handled here is rejected.
            throw new IllegalArgumentException(String.format(Locale.US, "Unsupported sensor type: %1$s", sensorType));
        }

        SensorManager sensorManager = SensorManager.getInstance();
        Sensor sensor = sensorManager.open(sensorType, listener, this);
        sensorTypeToSensor.put(sensorType, sensor);
        return (T) sensor;
    }

    @SuppressWarnings("unchecked")
    private <T extends Sensor> T getSensorReference(Class<T> sensorType) {
        // The logged stack trace shows which path took the reference.
        LoggerManager.getInstance().getHelper().debug(
                Area.PRESENCE.getValue(), "DefaultBackgroundZoneDetector.getSensorReference(%1$s) [%2$s]",
                sensorType.getSimpleName(), DiagnosticLogger.stackTraceToString(Thread.currentThread().getStackTrace()));
        synchronized (sensorTypeToReferenceCountLock) {
            if (!sensorTypeToReferenceCount.containsKey(sensorType)) {
                sensorTypeToReferenceCount.put(sensorType, 0);
            }

            sensorTypeToReferenceCount.put(sensorType, 1 + sensorTypeToReferenceCount.get(sensorType));
            LoggerManager.getInstance().getHelper().debug(
                    Area.PRESENCE.getValue(), "DefaultBackgroundZoneDetector.getSensorReference(%1$s) New count:%2$d", sensorType.getSimpleName(), sensorTypeToReferenceCount.get(sensorType));
        }
        return getOrOpenSensor(sensorType);
    }

    /**
     * Adds one registration for the zone at this proximity and returns true when the proximity is
     * new for the zone, since fences depend on which proximities exist, not on their counts.
     * Example: registering zone Z at 50 twice returns true with count 1, then false with count 2.
     * Callers hold zoneToProximityToCountLock, which makes the check-then-put steps one unit.
     */
    private boolean registerZoneInternal(Zone zone, int proximity) {
        if (!zoneToProximityToCount.containsKey(zone)) {
            zoneToProximityToCount.put(zone, new ConcurrentHashMap<Integer, Integer>());
        }

        boolean addedProximity = false;
        if (!zoneToProximityToCount.get(zone).containsKey(proximity)) {
            zoneToProximityToCount.get(zone).put(proximity, 0);
            addedProximity = true;
        }
        zoneToProximityToCount.get(zone).put(proximity, 1 + zoneToProximityToCount.get(zone).get(proximity));

        return addedProximity;
    }

    /**
     * Runs every DWELL_TIME on the scheduler thread over all wrappers currently inside a zone;
     * beacon and geo-fence entries get dwell events, and location-service entries do not.
     */
    private final Runnable dwellRunnable = new Runnable() {
        @Override
        public void run() {
            for (ZoneProximityListenerWrapper listener : zoneStateManager.getListenersToCheckForEvents().keySet()) {
                // The technology that produced the enter event decides whether dwell events are sent
                if (Technology.MELMETRO_BEACON.equals(zoneStateManager.getListenersToCheckForEvents().get(listener))) {
                    dwellEventHandler(listener);
                } else if (Technology.LOCATION_SERVICE.equals(zoneStateManager.getListenersToCheckForEvents().get(listener))) {
                    // No dwell events for location service listeners
                } else if (Technology.GEOFENCE.equals(zoneStateManager.getListenersToCheckForEvents().get(listener))) {
                    dwellEventHandler(listener);
                }
            }
        }
    };

    /**
     * Times out beacon entries: a wrapper tagged MELMETRO_BEACON whose lastCalled is at least
     * EXIT_TIME old is exited. Example: with a last sighting at t=10 s, the check at t=30 s sees a
     * 20 s gap and keeps it, and the check at t=60 s sees a 50 s gap and exits it.
     */
    private final Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            for (ZoneProximityListenerWrapper listener : zoneStateManager.getListenersToCheckForEvents().keySet()) {
                // Only beacon listeners time out here; the other technologies report their own exits
                if (zoneStateManager.getListenersToCheckForEvents().get(listener).equals(Technology.MELMETRO_BEACON)) {
                    if ((System.currentTimeMillis() - listener.getLastCalled()) >= EXIT_TIME) {
                        ZoneReading reading = new MelmetroZoneReading(listener.getZone(),
                                System.currentTimeMillis(),
                                1,
                                listener.getProximity());
                        // The listener hears onExited before the wrapper is marked outside and
                        // dropped from the checks.
                        listener.getListener().onExited(listener.getProximity(), reading);
                        listener.setWithinZone(false);
                        zoneStateManager.getListenersToCheckForEvents().remove(listener);
                    }
                } else if (zoneStateManager.getListenersToCheckForEvents().get(listener).equals(Technology.LOCATION_SERVICE)) {
                } else if (zoneStateManager.getListenersToCheckForEvents().get(listener).equals(Technology.GEOFENCE)) {
                }
            }
        }
    };

    /**
     * Gives back one reference. The count read before the decrement decides what follows: with no
     * count it logs and returns, above 1 it just drops by one, and at 1 the cached sensor of that
     * class is removed and closed. Closing happens outside the count lock.
     */
    private <T extends Sensor> void returnSensorReference(Class<T> sensorType) {
        Integer referenceCount;
        synchronized (sensorTypeToReferenceCountLock) {
            referenceCount = sensorTypeToReferenceCount.get(sensorType);
            if (referenceCount == null || referenceCount <= 0) {
                LoggerManager.getInstance().getHelper().error(
                        Area.PRESENCE.getValue(), "DefaultBackgroundZoneDetector.returnSensorReference(%1$s): Sensor type reference counting is bad", sensorType.getSimpleName());
            } else {
                sensorTypeToReferenceCount.put(sensorType, referenceCount - 1);
                LoggerManager.getInstance().getHelper().debug(
                        Area.PRESENCE.getValue(), "DefaultBackgroundZoneDetector.returnSensorReference(%1$s) New count:%2$d", sensorType.getSimpleName(), sensorTypeToReferenceCount.get(sensorType));
            }
        }

        if (referenceCount == null || referenceCount > 1) {
            return;
        }

        @SuppressWarnings("unchecked")
        T sensor = (T) sensorTypeToSensor.get(sensorType);
        if (sensor == null) {
            LoggerManager.getInstance().getHelper().error(
                    Area.PRESENCE.getValue(), "DefaultBackgroundZoneDetector.returnSensorReference(%1$s): No sensor for reference count that just reached 0", sensorType.getSimpleName());
            return;
        }

        // The cache entry is removed before close, so a later getOrOpenSensor opens a fresh sensor
        // instead of returning the closed one.
        sensorTypeToSensor.remove(sensorType);
        sensor.close();
    }

    /**
     * Applies an enable action to each trigger it names. Turning on takes a location-services or
     * Wi-Fi sensor reference, and turning off gives one back. A composite target passes the same
     * flag to the actions of its child triggers, one level deeper. A depth over 100 logs an error
     * and stops, which ends a composite cycle.
     */
    private void updateTriggersForAction(ActionParcelable action, boolean enable, int recursionDepth) {
        if (!"enable".equals(action.getType())) {
            throw new IllegalArgumentException("'action' must be of 'enable' type");
        }

        if (recursionDepth > 100) {
            LoggerManager.getInstance().getHelper().error(
                    Area.PRESENCE.getValue(), "Server sent cyclical zone-trigger-action hierarchy");
            return;
        }

        for (String triggerId : action.getAppliesToTriggers()) {
            // A target id missing from the relevant triggers gives null here and is skipped.
            TriggerParcelable trigger = relevantIdToTrigger.get(triggerId);
            if (trigger == null) {
                continue;
            }
            if ("ultrasonic".equals(trigger.getType())) {
                // Ignore ultrasonic triggers
                continue;
            }

            // The literal 100 equals MIN_GEO_FENCE_RADIUS_IN_METERS; radii under it rely on
            // location fixes rather than fences.
            if ("geo_radial".equals(trigger.getType()) && trigger.getRadius() < 100) {
                if (enable) {
                    LocationServicesSensor sensor = getSensorReference(LocationServicesSensor.class);
                    // The HIGH profile is set on every enable; disabling only returns the
                    // reference and does not change the profile back.
                    sensor.setPowerAndAccuracyProfile(LocationServicesSensor.PowerAndAccuracyProfile.HIGH);
                    // detects proximity if already have a location with accuracy < radius
                    LocationServicesReading reading = sensor.getLastReading();
                    if (reading != null) {
                        // Replaying the last fix lets an enabled trigger react at once instead of
                        // waiting for the next reading; that call can itself enable or disable
                        // further actions.
                        locationServicesReadingListener.onRead(sensor, reading);
                    }
                } else {
                    returnSensorReference(LocationServicesSensor.class);
                }
            }

            if ("wifi".equals(trigger.getType())) {
                // With background Wi-Fi off, an enable also takes the else branch, so it returns a
                // reference instead of taking one.
                if (enable && isWiFiEnabledInBackground) {
                    WiFiSensor sensor = getSensorReference(WiFiSensor.class);

                    // reports the last scan result if there already is one
                    WiFiScanReading reading = sensor.getLastReading();
                    if (reading != null) {
                        wifiScanReadingListener.onRead(sensor, reading);
                    }
                } else {
                    returnSensorReference(WiFiSensor.class);
                }
            }

            // A composite target reaches its children: each child's actions, from every zone that
            // holds them, are applied with the same flag.
            if ("composite".equals(trigger.getType())) {
                for (String childTrigger : trigger.getTriggers()) {
                    Map<ZoneParcelable, List<ActionParcelable>> zoneParcelableListMap = getActionsForTrigger(relevantIdToTrigger.get(childTrigger));
                    for (Map.Entry<ZoneParcelable, List<ActionParcelable>> zoneParcelableListEntry : zoneParcelableListMap.entrySet()) {
                        for (ActionParcelable childAction : zoneParcelableListEntry.getValue()) {
                            updateTriggersForAction(childAction, enable, recursionDepth + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the full fence set from every registered zone and its ancestors, adds new fences
     * to the sensor, removes unwanted ones and records the result. Example: with {A, B} in place
     * and {B, C} wanted, C is added, A is removed and explicitGeoFences becomes {B, C}.
     */
    private void updateZoneBasedGeoFences() {
        synchronized (sensorsUpdateLock) {
            HashSet<GeoFence> targetGeoFences = new HashSet<GeoFence>();
            for (Zone zone : zoneToProximityToCount.keySet()) {
                targetGeoFences.addAll(getGeoFencesForZone(zone, 0));
            }

            // The geo-fence sensor is opened on the first update, even when the target set is
            // empty.
            GeoFenceSensor sensor = getOrOpenSensor(GeoFenceSensor.class);
            for (GeoFence targetGeoFence : targetGeoFences) {
                // Subscribe on targets
                if (!explicitGeoFences.contains(targetGeoFence)) {
                    sensor.addGeoFence(targetGeoFence);
                }
            }

            for (GeoFence geoFence : explicitGeoFences) {
                // Unsubscribe on relics
                if (!targetGeoFences.contains(geoFence)) {
                    sensor.removeGeoFence(geoFence);
                }
            }

            // Already registered with sensor in the sibling block of code
            explicitGeoFences.clear();
            explicitGeoFences.addAll(targetGeoFences);
        }
    }

    /**
     * Status changes from sensors opened by this detector are received but not acted on.
     */
    @Override
    public void onStatusChanged(Sensor sensor, Status status) {
    }

    /**
     * Sensor errors are ignored in the same way; no state changes.
     */
    @Override
    public void onErrorReceived(Sensor sensor, SensorStatusError error) {
    }

    /**
     * The count is updated under zoneToProximityToCountLock. Fences are recomputed after that lock
     * is released, under sensorsUpdateLock, and only when the proximity is new for the zone.
     */
    @Override
    public void registerZone(Zone zone, int proximity) {
        boolean fencesNeedUpdate = false;
        synchronized (zoneToProximityToCountLock) {
            fencesNeedUpdate = registerZoneInternal(zone, proximity);
        }

        if (fencesNeedUpdate) {
            updateZoneBasedGeoFences();
        }
    }

    @Override
    public void registerZones(List<AbstractMap.SimpleEntry<Zone, Integer>> zoneProximityPairs) {
        // Entries with a null zone or proximity are skipped. The fence set is recomputed once for
        // the whole batch if any entry added a new proximity.
        boolean fencesNeedUpdate = false;
        synchronized (zoneToProximityToCountLock) {
            for (AbstractMap.SimpleEntry<Zone, Integer> pair : zoneProximityPairs) {
                if (pair.getKey() != null && pair.getValue() != null) {
                    if (registerZoneInternal(pair.getKey(), pair.getValue()) || fencesNeedUpdate) {
                        fencesNeedUpdate = true;
                    }
                }
            }
        }

        if (fencesNeedUpdate) {
            updateZoneBasedGeoFences();
        }
    }

    /**
     * Rebuilds all id lookups from the given zones. The maps are cleared first, so a reading
     * handled in between sees no triggers. Sensor references, locationEnabledActions and
     * geo-fences are left as they were.
     */
    @Override
    public void setRelevantZones(Collection<ZoneParcelable> zones) {
        relevantIdToZone.clear();
        relevantIdToTrigger.clear();
        relevantTriggerIdToCompositeTriggerIds.clear();
        relevantTriggerIdToActionsZoneIds.clear();

        for (ZoneParcelable zone : zones) {
            relevantIdToZone.put(zone.getZoneId(), zone);
            for (TriggerParcelable trigger : zone.getTriggers()) {
                relevantIdToTrigger.put(trigger.getTriggerId(), trigger);
                if ("composite".equals(trigger.getType())) {
                    //add the composite triggers for lookup
                    for (String triggerId : trigger.getTriggers()) {
                        if (!relevantTriggerIdToCompositeTriggerIds.containsKey(triggerId)) {
                            relevantTriggerIdToCompositeTriggerIds.put(triggerId, new ConcurrentSkipListSet<String>());
                        }
                        relevantTriggerIdToCompositeTriggerIds.get(triggerId).add(trigger.getTriggerId());
                    }
                }
            }

            for (ActionParcelable action : zone.getActions()) {
                // Keyed by the action's trigger id, which may name a trigger held by another zone;
                // getActionsForTrigger follows these ids back to zones.
                if (!relevantTriggerIdToActionsZoneIds.containsKey(action.getTriggerId())) {
                    relevantTriggerIdToActionsZoneIds.put(action.getTriggerId(), new ConcurrentSkipListSet<String>());
                }
                relevantTriggerIdToActionsZoneIds.get(action.getTriggerId()).add(zone.getZoneId());
            }
        }
    }

    @Override
    public void setZoneEventsListener(ZoneEventsListener zoneEventsListener) {
        // The stored listener receives Wi-Fi scan results from wifiScanReadingListener; null stops
        // the forwarding.
        this.zoneEventsListener = zoneEventsListener;
    }

    /**
     * Removes one registration for the zone at this proximity. Fences are recomputed only when the
     * count reaches zero and the proximity disappears, and the zone itself is dropped once it has
     * no proximities. An unknown zone or proximity does nothing; for example, after two
     * registrations at 50, the first call leaves count 1 with no update.
     */
    @Override
    public void unregisterZone(Zone zone, int proximity) {
        boolean fencesNeedUpdate;
        synchronized (zoneToProximityToCountLock) {
            if (zoneToProximityToCount.containsKey(zone) && zoneToProximityToCount.get(zone).containsKey(proximity)) {
                zoneToProximityToCount.get(zone).put(proximity, zoneToProximityToCount.get(zone).get(proximity) - 1);
                if (zoneToProximityToCount.get(zone).get(proximity) <= 0) {
                    zoneToProximityToCount.get(zone).remove(proximity);
                    if (zoneToProximityToCount.get(zone).size() <= 0) {
                        zoneToProximityToCount.remove(zone);
                    }
                    fencesNeedUpdate = true;
                } else {
                    fencesNeedUpdate = false;
                }
            } else {
                fencesNeedUpdate = false;
            }
        }
        if (fencesNeedUpdate) {
            updateZoneBasedGeoFences();
        }
    }

    /**
     * Stops further dwell and exit runs and closes every cached sensor, whatever its reference
     * count; the cache and counts are not cleared. A run already in progress may finish.
     */
    @Override
    public void close() {
        scheduler.shutdown();
        for (Sensor sensor : sensorTypeToSensor.values()) {
            sensor.close();
        }
    }

    /**
     * Drops every proximity of the zone at once, whatever the counts, and recomputes fences if the
     * zone was registered.
     */
    @Override
    public void unregisterZone(Zone zone) {
        boolean fencesNeedUpdate;
        synchronized (zoneToProximityToCountLock) {
            fencesNeedUpdate = zoneToProximityToCount.remove(zone) != null;
        }
        if (fencesNeedUpdate) {
            updateZoneBasedGeoFences();
        }
    }
}
