package com.melmetro.sdk.zone;

import androidx.annotation.NonNull;

import java.util.Collection;

/**
 * Interface used to notify developers of Melmetro zone status: started and stopped,
 * Zones being updated, or an error occurring when fetching/updating zones.
 * <p>
 * To receive the zone status changes, implement the functions of this listener and
 * add it to the {@link MelmetroZoneDetector}
 */
public interface ZoneStatusListener {

    /**
     * Event triggered when the MelmetroZoneDetector target zones have been updated.
     * Receiving the zones allows the developer to perform additional work needed before
     * detecting zones, such as determining the location they uploaded a device from.
     *
     * @param zoneDetector the zone detector notifying the listener
     * @param zones the zones that have been updated
     *
     */
    void onZonesUpdated(@NonNull MelmetroZoneDetector zoneDetector, Collection<Zone> zones);

    /**
     * Event triggered when the MelmetroZoneDetector receives an error while
     * fetching/updating zones from the Melmetro API.
     *
     * @param zoneDetector the zone detector notifying the listener
     * @param error the error value received
     */
    void onErrorReceived(@NonNull MelmetroZoneDetector zoneDetector, @NonNull ZoneError error);

    /**
     * Event triggered when the MelmetroZoneDetector starts the geofence service
     *
     * @param zoneDetector the zone detector that just started
     */
    void onStarted(@NonNull MelmetroZoneDetector zoneDetector);

    /**
     * Event triggered when the MelmetroZoneDetector stops the geofence service
     *
     * @param zoneDetector the zone detector that just stopped
     */
    void onStopped(@NonNull MelmetroZoneDetector zoneDetector);
}
