/*
 * Camera-facing extension of the recognizer callback for picture confirmation, errors, denied
 * permission, and preview start and stop.
 */
package com.microblink;

import androidx.annotation.NonNull;

import java.io.File;

public interface CameraRecognizerCallback extends RecognizerCallback {
    void onConfirmPicture(@NonNull File file);

    void onException(@NonNull Throwable throwable);

    void onPermissionDenied();

    void onPreviewStarted();

    void onPreviewStopped();
}
