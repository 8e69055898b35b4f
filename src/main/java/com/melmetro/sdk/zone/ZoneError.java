package com.melmetro.sdk.zone;

/**
 * An enum denoting possible error situations encountered.
 */
public enum ZoneError {
    /** The location service encountered an error. */
    LOCATION_DISABLED,
    /** The network encountered an error. */
    NETWORK_ERROR,
    /** Google Play Services are not available. */
    GOOGLE_PLAY_SERVICES_UNAVAILABLE,
    /** Google Play Services are out of date. */
    GOOGLE_PLAY_SERVICES_OUT_OF_DATE,
    /** There was an issue with creating or registering the geofences. */
    GEOFENCE_ERROR,
    /** Error initializing beacon detection because BT was off. */
    BLUETOOTH_OFF,
    /** The user denied location permission */
    LOCATION_PERMISSION_DENIED;
};
