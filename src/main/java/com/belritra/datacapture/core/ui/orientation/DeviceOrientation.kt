package com.belritra.datacapture.core.ui.orientation

/**
 * How the device is held, as the capture engine reports it.
 */
enum class DeviceOrientation {
    PORTRAIT,
    LANDSCAPE_RIGHT,
    PORTRAIT_UPSIDE_DOWN,
    LANDSCAPE_LEFT
}
