package com.melrario.camera.enums

/**
 * Whether ARCore can run on this device; value is the form kept in the scene SDK's preferences.
 */
enum class ARCoreAvailability(val value: String) {
    UNKNOWN("unknown"),
    SUPPORTED_DEVICE("supported_device"),
    NOT_INSTALLED("not_installed")
}
