package com.microblink.camera.view;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.AutofocusListener;

/**
 * Stand-in for the camera library's events of a camera view: autofocus, permission, preview and
 * errors.
 */
public interface CameraEventsListener extends AutofocusListener {
    void onCameraPermissionDenied();

    void onCameraPreviewStarted();

    void onCameraPreviewStopped();

    void onError(@NonNull Throwable throwable);
}
