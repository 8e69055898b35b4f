package com.microblink.camera.hardware.camera;

/**
 * Stand-in for the camera library's pixel layouts of camera frames.
 */
public enum CameraDataFormat {
    /** Camera1 preview buffers. */
    YUV_NV21,
    /** Camera2 YUV_420_888 images, one buffer per plane. */
    MULTI_PLANAR_YUV_420_888,
    ARGB,
    BGRA
}
