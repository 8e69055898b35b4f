/*
 * Implements every camera event callback by logging it through Timberland: autofocus failures and
 * errors at error level, a denied camera permission as a warning, and the rest as debug.
 * Subclasses can then override only the events they act on.
 */
package com.microblink;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.microblink.camera.view.CameraEventsListener;
import com.microblink.core.Timberland;

/**
 * A {@link CameraEventsListener} that logs every event, so other parties can extend it
 * and override only needed methods.
 */
class SimpleCameraEvents
        implements CameraEventsListener {

    public SimpleCameraEvents() {
    }

    @Override
    public void onAutofocusFailed() {
        Timberland.e("auto focus failed.");
    }

    /**
     * The focus rectangles are ignored; only the event itself is logged.
     */
    @Override
    public void onAutofocusStarted(Rect[] rects) {
        Timberland.d("auto focus started.");
    }

    @Override
    public void onAutofocusStopped(Rect[] rects) {
        Timberland.d("auto focus stopped.");
    }

    @Override
    public void onCameraPermissionDenied() {
        Timberland.w("camera permission denied.");
    }

    @Override
    public void onCameraPreviewStarted() {
        Timberland.d("camera preview started.");
    }

    @Override
    public void onCameraPreviewStopped() {
        Timberland.d("camera preview stopped.");
    }

    @Override
    public void onError(@NonNull Throwable throwable) {
        Timberland.e(throwable);
    }
}
