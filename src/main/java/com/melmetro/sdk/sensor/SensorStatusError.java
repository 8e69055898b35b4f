/*
 * Defines the errors a sensor reports: fixed constants, each with a category type, a numeric code
 * and a message, plus geoSensorError() for any geofence code. Two errors count as equal when their
 * codes match, whatever their type or message.
 */
package com.melmetro.sdk.sensor;

/**
 * This class defines the errors that can be emitted by a {@link com.melmetro.sdk.sensor.SensorBase}.
 */
public class SensorStatusError {

    /**
     * Category numbers that group the codes below. The fine-location permission error is filed
     * under the geofence category, the coarse one under location.
     */
    private static final int BLUETOOTH_ERROR_TYPE = 2;
    private static final int GEOFENCE_ERROR_TYPE = 1;
    private static final int GENERAL_ERROR_TYPE = 4;
    private static final int LOCATION_ERROR_TYPE = 3;
    private static final int WIFI_ERROR_TYPE = 5;

    public static final SensorStatusError BLUETOOTH_OFF =
            new SensorStatusError(BLUETOOTH_ERROR_TYPE, 200, "Bluetooth is off");
    public static final SensorStatusError BLUETOOTH_UNAVAILABLE =
            new SensorStatusError(BLUETOOTH_ERROR_TYPE, 201, "Bluetooth unavailable");
    public static final SensorStatusError GOOGLE_PLAY_SERVICES_CONNECTION_FAILED =
            new SensorStatusError(LOCATION_ERROR_TYPE, 300, "Connecting to Google Play Services failed");
    public static final SensorStatusError PERMISSION_DENIED_COARSE_LOCATION =
            new SensorStatusError(LOCATION_ERROR_TYPE, 101, "ACCESS_COARSE_LOCATION permission denied");
    public static final SensorStatusError PERMISSION_DENIED_FINE_LOCATION =
            new SensorStatusError(GEOFENCE_ERROR_TYPE, 100, "ACCESS_FINE_LOCATION permission denied");
    public static final SensorStatusError PERMISSION_DENIED_LOCATION =
            new SensorStatusError(LOCATION_ERROR_TYPE, 103, "ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION permissions denied");
    public static final SensorStatusError UNKNOWN_FAILURE =
            new SensorStatusError(GENERAL_ERROR_TYPE, 400, "Unknown failure");
    public static final SensorStatusError WIFI_OFF =
            new SensorStatusError(WIFI_ERROR_TYPE, 500, "WiFi is off");
    public static final SensorStatusError WIFI_UNAVAILABLE =
            new SensorStatusError(WIFI_ERROR_TYPE, 501, "WiFi unavailable");

    final int errorType;
    final int errorCode;
    final String errorMessage;

    private SensorStatusError(int errorType, int errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * Returns a new object on each call. Because equals() compares only codes, geoSensorError(100)
     * equals PERMISSION_DENIED_FINE_LOCATION.
     */
    public static SensorStatusError geoSensorError(int errorCode) {
        return new SensorStatusError(GEOFENCE_ERROR_TYPE, errorCode, "Geofence error");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SensorStatusError that = (SensorStatusError) o;

        // Type and message are ignored, so any two errors with code 300 are equal.
        return errorCode == that.errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    @Override
    public int hashCode() {
        // Uses the code alone, in step with equals().
        return errorCode;
    }

    @Override
    public String toString() {
        // For example, WIFI_OFF prints "WiFi is off (500)".
        return errorMessage + " (" + errorCode + ")";
    }
}
