package com.microblink.camera.hardware.camera.camera1.strategy;

/**
 * Enum describing possible states of a full resolution still frame capture.
 */
public enum HighResFrameCaptureState {

    /**
     * State indicating that method capturing full resolution frame is not executing
     */
    IDLE,
    /**
     * Indicates that method capturing full resolution frame is executing at the moment
     */
    CAPTURING
}
