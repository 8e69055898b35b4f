package com.belritra.datacapture.core

/** What the SDK needs to know about one device camera. */
interface CameraInfo {
    val cameraId: String
    val canDisableShutterSound: Boolean

    /** Angle in degrees the camera image is turned against the natural display orientation. */
    val orientation: Int

    /** Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. */
    val facing: Int
}
