/*
 * Read-only zone reading: its zone, proximity, confidence, entry time and sensor values, keyed
 * like KEY_BLE_DATA.
 */
package com.melmetro.sdk.zone;

import androidx.annotation.NonNull;

import java.util.Map;

public interface ZoneReading {
    String KEY_BLE_DATA = "ble-data";

    int getConfidence();

    long getEnteredTimestamp();

    int getProximity();

    @NonNull
    Map<String, String> getSensorData();

    @NonNull
    Zone getZone();
}
