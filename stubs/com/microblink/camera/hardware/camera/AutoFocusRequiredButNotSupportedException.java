package com.microblink.camera.hardware.camera;

/**
 * Stand-in: thrown when the camera settings require autofocus and the camera has none.
 */
public class AutoFocusRequiredButNotSupportedException extends RuntimeException {
    public AutoFocusRequiredButNotSupportedException(String message) {
        super(message);
    }
}
