package com.melmetro.sdk.zone;

/**
 * Callbacks for one zone at one proximity: entered, dwelled and exited.
 */
public interface ZoneProximityListener {

    void onDwelled(int proximity, ZoneReading sensorData);

    void onEntered(int proximity, ZoneReading sensorData);

    void onExited(int proximity, ZoneReading sensorData);
}
