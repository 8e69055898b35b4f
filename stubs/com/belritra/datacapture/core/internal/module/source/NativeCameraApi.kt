package com.belritra.datacapture.core.internal.module.source

/**
 * Stand-in for the capture engine's native camera API choice (the engine is a native library that
 * is not available here): the Android camera API a camera profile drives.
 */
enum class NativeCameraApi {
    CAMERA1,
    CAMERA2,
}
