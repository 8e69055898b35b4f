package com.microblink.camera.hardware.camera;

import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * Stand-in for the camera library's autofocus events.
 */
public interface AutofocusListener {
    void onAutofocusFailed();

    void onAutofocusStarted(@Nullable Rect[] rects);

    void onAutofocusStopped(@Nullable Rect[] rects);
}
