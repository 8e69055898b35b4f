package com.melmetro.sdk.zone;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melmetro.sdk.logging.PresenceLoggingListener;
import com.melmetro.sdk.scanner.Beacon;

import java.util.Collection;
import java.util.List;

/**
 * Interface to establish a Melmetro {@link ZoneDetector}.
 */
public interface ZoneDetector {

    /**
     * This method is used to start monitoring zones and notifying appropriate managers so that
     * zone related background work can begin.
     *
     * @return A {@code boolean} value representing if the chosen ZoneDetector was
     *          started successfully.
     */
    boolean start();

    /**
     * This method is called to stop monitoring geofences and stop notifying the necessary managers
     * about zone related background work.
     */
    void stop();

    /**
     * This method is called to remove a status listener.
     * @param zoneStatusListener The {@link ZoneStatusListener} to remove.
     */
    void removeZoneStatusListener(@NonNull ZoneStatusListener zoneStatusListener);

    /**
     * This method is called to remove a significant location change listener.
     * @param significantLocationChangeListener The {@link SignificantLocationChangeListener} to remove.
     */
    void removeSignificantLocationChangeListener(@NonNull SignificantLocationChangeListener
                                                         significantLocationChangeListener);

    /**
     * This method is called to add a zone status listener to the ZoneDetector.
     * @param zoneStatusListener The {@link ZoneStatusListener} to add.
     */
    void addZoneStatusListener(@NonNull ZoneStatusListener zoneStatusListener);

    /**
     * This method is called to add a significant location change listener to the ZoneDetector.
     * @param significantLocationChangeListener The {@link SignificantLocationChangeListener} to add.
     */
    void addSignificantLocationChangeListener(@NonNull SignificantLocationChangeListener significantLocationChangeListener);

    /**
     * When the user is near a beacon these listeners subscribe to events.
     *
     * @param proximityListener The {@link ZoneProximityListener} to notify of proximity change
     * @param proximity {@link Proximity} (or int value) to listen for events
     * @param triggerEventName event name to allow different proximity listeners
     *         to set desired {@link Proximity} events
     */
    void addProximityListener(@NonNull ZoneProximityListener proximityListener, int proximity,
                              @Nullable String triggerEventName);

    /**
     * Removes a {@link ZoneProximityListener} from further events.
     *
     * @param proximityListener the {@link ZoneProximityListener} to remove
     * @param proximity {@link Proximity} (or int value) to remove from {@link ZoneProximityListener}
     * @param triggerEventName event name to remove from {@link ZoneProximityListener}
     */
    void removeProximityListener(
            @NonNull ZoneProximityListener proximityListener, int proximity, @Nullable String triggerEventName);

    /**
     * Getter for providing a collection of all registered {@link ZoneProximityListener}s.
     *
     * @return A collection of {@link ZoneProximityListener}s that should be notified on any
     *         proximity event
     */
    @NonNull
    Collection<ZoneProximityListener> getProximityListeners();

    /**
     * Getter for providing a collection of triggers for a {@link ZoneProximityListener}
     *
     * @param proximityListener the {@link ZoneProximityListener} to get triggers
     * @return A collection of {@link Integer}s that describe what triggers should notify the listener
     */
    @NonNull
    Collection<Integer> getProximityTriggers(ZoneProximityListener proximityListener);

    /**
     * This method sets the {@link PresenceLoggingListener} for the {@link ZoneDetector}.
     *
     * @param presenceLoggingListener The {@link PresenceLoggingListener} to forward events to
     */
    void setPresenceLoggingListener(@Nullable PresenceLoggingListener presenceLoggingListener);

    /**
     * Maps one beacon reading to the zones it belongs to; a reading may match several zones or
     * none.
     */
    List<Zone> getZonesForSensorReading(Beacon sensorReading);
}
