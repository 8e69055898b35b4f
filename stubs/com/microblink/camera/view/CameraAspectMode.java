package com.microblink.camera.view;

/**
 * Stand-in for the camera library's preview scaling modes.
 */
public enum CameraAspectMode {
    /** The whole preview is visible inside the view, with bars where the ratios differ. */
    ASPECT_FIT,
    /** The preview covers the whole view and is cropped where the ratios differ. */
    ASPECT_FILL
}
