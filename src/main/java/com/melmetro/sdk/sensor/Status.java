package com.melmetro.sdk.sensor;

/**
 * This {@code enum} represents a list of possible status that a
 * {@link com.melmetro.sdk.sensor.SensorBase} can emit.
 */
public enum Status {
    /** When a BLE scan has started. */
    BLE_SCAN_START,
    /** When a BLE scan has stopped. */
    BLE_SCAN_STOP,
    /** When a Bluetooth radio has been turned on. */
    BLUETOOTH_TURNED_ON,
    /** When a Bluetooth radio has been turned off. */
    BLUETOOTH_TURNED_OFF,
    /** When a WiFi radio scan has started. */
    WIFI_SCAN_START,
    /** When a WiFi radio scan has finished. */
    WIFI_SCAN_STOP,
    /** When a WiFi radio has been turned on. */
    WIFI_TURNED_ON,
    /** When a WiFi radio has been turned off. */
    WIFI_TURNED_OFF
}
