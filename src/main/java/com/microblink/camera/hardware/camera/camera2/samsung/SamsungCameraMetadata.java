package com.microblink.camera.hardware.camera.camera2.samsung;

/**
 * Values of Samsung specific camera metadata keys.
 */
public class SamsungCameraMetadata {

    /**
     * Control metering mode
     */
    public static final int METERING_MODE_CENTER = 0;
    /**
     * Values follow the order of the key's modes: center 0, spot 1, matrix 2, manual 3.
     */
    public static final int METERING_MODE_SPOT = 1;
    public static final int METERING_MODE_MATRIX = 2;
    public static final int METERING_MODE_MANUAL = 3;

    /**
     * Control phase detect auto focus mode
     */
    public static final int PHASE_AF_MODE_OFF = 0;
    /**
     * Plain off/on values for phase detect auto focus.
     */
    public static final int PHASE_AF_MODE_ON = 1;

    /**
     * Control optical stabilization operation mode for lens
     */
    public static final int LENS_OPTICAL_STABILIZATION_OPERATION_MODE_PICTURE = 0;
    /**
     * Picture mode is 0 and video mode is 1.
     */
    public static final int LENS_OPTICAL_STABILIZATION_OPERATION_MODE_VIDEO = 1;
}
