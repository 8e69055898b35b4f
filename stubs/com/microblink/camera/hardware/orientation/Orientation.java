package com.microblink.camera.hardware.orientation;

/**
 * Stand-in for the camera library's device orientation. Each value carries the integer code
 * handed to native frame code.
 */
public enum Orientation {
    ORIENTATION_PORTRAIT(1),
    ORIENTATION_PORTRAIT_UPSIDE(2),
    ORIENTATION_LANDSCAPE_RIGHT(3),
    ORIENTATION_LANDSCAPE_LEFT(4),
    ORIENTATION_UNKNOWN(0);

    private final int code;

    Orientation(int code) {
        this.code = code;
    }

    /**
     * @return the integer code of this orientation, as native frame code expects it.
     */
    public int intValue() {
        return code;
    }
}
