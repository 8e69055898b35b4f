package com.belritra.datacapture.core.internal.sdk

import com.belritra.datacapture.core.source.CameraSettings

/**
 * Stand-in for the capture engine's conversions of SDK values into native ones (the engine is a
 * native library that is not available here). The stand-in camera takes the SDK's camera settings
 * themselves, so a conversion is a copy the caller can no longer change.
 */
object NativeConversions {
    @JvmStatic
    fun toNativeCameraSettings(settings: CameraSettings): CameraSettings = CameraSettings(settings)
}
