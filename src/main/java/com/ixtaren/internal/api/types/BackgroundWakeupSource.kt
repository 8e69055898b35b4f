package com.ixtaren.internal.api.types

/**
 * What woke the SDK up in the background to handle a location.
 */
enum class BackgroundWakeupSource {
    FUSED_CONTINUOUS,
    FUSED_SINGLE,
    GEOFENCE,
    BOOT,
    JOB,
    UNKNOWN
}
