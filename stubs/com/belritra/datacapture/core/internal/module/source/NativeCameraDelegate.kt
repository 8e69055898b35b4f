package com.belritra.datacapture.core.internal.module.source

import com.belritra.datacapture.core.source.CameraPosition

/**
 * Stand-in for the capture engine's camera delegate interface (the engine is a native library
 * that is not available here): the platform camera the engine drives, named by its position and
 * camera id.
 */
abstract class NativeCameraDelegate {
    abstract val cameraPosition: CameraPosition
    abstract val cameraId: String
}
