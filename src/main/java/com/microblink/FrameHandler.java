package com.microblink;

import androidx.annotation.NonNull;

/**
 * Interface that handles frame processing.
 * Each implementation handles different camera
 * resolution requirements.
 */
public interface FrameHandler {

    /**
     * Handles frame processing. This method can perform
     * edge detection and crop the provided camera frame.
     *
     * @param result process camera frame result.
     * @return transformed camera frame result based on
     * original returned frame and handler parameters.
     */
    @NonNull
    CameraFrameResult processImage(@NonNull CameraFrameResult result);
}
