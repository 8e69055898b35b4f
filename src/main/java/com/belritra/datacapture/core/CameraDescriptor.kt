/*
 * Holds a camera id plus the shutter-sound, orientation and facing values, copied once from a
 * legacy Camera.CameraInfo at construction.
 */
package com.belritra.datacapture.core

import android.hardware.Camera

class CameraDescriptor(
    override val cameraId: String,
    cameraInfo: Camera.CameraInfo
) : CameraInfo
{

    override val canDisableShutterSound: Boolean = cameraInfo.canDisableShutterSound

    override val orientation: Int = cameraInfo.orientation

    override val facing: Int = cameraInfo.facing

}
