package com.belritra.datacapture.core.internal.sdk.source

/**
 * Stand-in for the capture engine's native keys of per-frame camera capture parameters (the engine
 * is a native library that is not available here).
 */
enum class NativeCameraCaptureParameterKey {
    EXPOSURE_TIME,
    F_NUMBER,
    LENS_FOCUSING_DISTANCE,
    ISO,
    ROLLING_SHUTTER_SKEW,
    POSITION,
    LENS_FOCUS_CALIBRATION,
}
