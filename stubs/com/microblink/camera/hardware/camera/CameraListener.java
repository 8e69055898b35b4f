package com.microblink.camera.hardware.camera;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.frame.ICameraFrame;

/**
 * Stand-in for the camera library's receiver of camera frames and preview events, called by the
 * camera manager.
 */
public interface CameraListener extends AutofocusListener {

    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    /** Asked before each frame; a frame is only built and handed over when this is true. */
    boolean canReceiveFrame();

    /** The listener must {@link ICameraFrame#recycle()} the frame when done. */
    void onCameraFrame(@NonNull ICameraFrame frame);

    void onHighResFrame(@NonNull ICameraFrame frame);

    void onError(@NonNull Throwable throwable);
}
