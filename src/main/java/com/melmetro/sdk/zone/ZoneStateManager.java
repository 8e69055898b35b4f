package com.melmetro.sdk.zone;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps track of zone listener states.
 */
class ZoneStateManager {
    // Keeps track of all listeners to check for events.
    private final ConcurrentHashMap<ZoneProximityListenerWrapper, DefaultZoneDetector.Technology>
            listenersToCheckForEvents;

    // Keeps track of the current state of all zones.
    private final ConcurrentHashMap<Zone, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer,
            ZoneProximityListenerWrapper>>>
            zoneToProximityToListener;

    /**
     * Both maps start empty and are never replaced.
     */
    public ZoneStateManager() {
        listenersToCheckForEvents = new ConcurrentHashMap<>();
        zoneToProximityToListener = new ConcurrentHashMap<>();
    }

    /**
     * Returns the live map rather than a copy, so callers change the shared listener state
     * directly.
     */
    public ConcurrentHashMap<ZoneProximityListenerWrapper, DefaultZoneDetector.Technology> getListenersToCheckForEvents() {
        return listenersToCheckForEvents;
    }

    /**
     * Returns the live nested map, so callers share changes made at every level.
     */
    public ConcurrentHashMap<Zone, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer,
            ZoneProximityListenerWrapper>>> getZoneToProximityToListener() {
        return zoneToProximityToListener;
    }
}
