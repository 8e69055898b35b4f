package com.melmetro.sdk.logging;

import androidx.annotation.NonNull;

import com.melmetro.sdk.zone.Zone;

import java.util.Collection;

/**
 * Listener which can be used to retrieve logging messages from {@link MelmetroZoneDetector} during development.
 *
 */
public interface PresenceLoggingListener {

    /**
     * Fired when an encoded beacon id has been detected
     * @param beaconId rawBeaconData encoded
     */
    void onBeaconsFound(@NonNull Collection<String> beaconId);


    /**
     * fired when beacon has been matched to zone
     * @param rawBeaconData rawBeaconData found
     * @param zone zone created for beacon
     */
    void onBeaconMatchedToZone(@NonNull String rawBeaconData, @NonNull Zone zone);

    /**
     * fired when there is an identitifer on the beacon but it doesnt match a recognized beacon zone
     * @param beaconIdentifier encoded beacon identifier
     */
    void onBeaconNotMatchedToZone(@NonNull String beaconIdentifier);

    /**
     * Fired when the beacon is first observed in a zone
     */
    void onBeaconObservedInZone(Zone zone, int contentId, String beaconIdentifier);

    /**
     * Fired when a zone query yields no match; status and message carry the result details for
     * logging.
     */
    void onZoneQueryNotMatched(Zone zone, int status, String message);

    /**
     * Called when the entereNotification is fired by zonedetector
     */
    void onZoneEnteredNotification(@NonNull Zone zone, int connectionId, String serverQueryId);

}
