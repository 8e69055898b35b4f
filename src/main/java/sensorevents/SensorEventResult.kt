package sensorevents

/** What the device sensors say about taking a shot now (shown as a hint on the camera screen). */
enum class SensorEventResult {
    NORMAL,
    LEVELER,
    UN_STABILIZE,
    ROTATION_MISMATCH,
}
