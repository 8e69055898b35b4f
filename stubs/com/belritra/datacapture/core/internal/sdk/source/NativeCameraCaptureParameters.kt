package com.belritra.datacapture.core.internal.sdk.source

/**
 * Stand-in for the capture engine's native set of camera capture parameters of one frame (the
 * engine is a native library that is not available here): values stored by key.
 */
class NativeCameraCaptureParameters {
    private val values = HashMap<NativeCameraCaptureParameterKey, Number>()

    fun insertFloat(key: NativeCameraCaptureParameterKey, value: Float) {
        values[key] = value
    }

    fun insertInt64(key: NativeCameraCaptureParameterKey, value: Long) {
        values[key] = value
    }
}
