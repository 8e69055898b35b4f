package com.microblink.camera.hardware.camera;

/**
 * Stand-in for the camera library's camera facing choice.
 */
public enum CameraType {
    /** The default camera: the back one when the device has it, else the front one. */
    CAMERA_DEFAULT,
    CAMERA_BACKFACE,
    CAMERA_FRONTFACE
}
