package com.melmetro.sdk.zone;

/**
 * Callbacks for one zone at one proximity: entered, dwelled and exited.
 */
public interface ZoneProximityListener {

    /*
     * Listeners implement one of the two forms: this one, or the form below that also names the
     * MelmetroZoneDetector that saw the zone. Each form's default hands over to the other, so
     * callers may use either.
     */
    default void onDwelled(int proximity, ZoneReading sensorData) {
        onDwelled(null, proximity, sensorData);
    }

    default void onEntered(int proximity, ZoneReading sensorData) {
        onEntered(null, proximity, sensorData);
    }

    default void onExited(int proximity, ZoneReading sensorData) {
        onExited(null, proximity, sensorData);
    }

    default void onDwelled(MelmetroZoneDetector detector, int proximity, ZoneReading sensorData) {
        onDwelled(proximity, sensorData);
    }

    default void onEntered(MelmetroZoneDetector detector, int proximity, ZoneReading sensorData) {
        onEntered(proximity, sensorData);
    }

    default void onExited(MelmetroZoneDetector detector, int proximity, ZoneReading sensorData) {
        onExited(proximity, sensorData);
    }
}
