package com.belritra.base.camera.focus.callback;

import android.hardware.Camera;

/** Receives the camera's auto focus results and, from API 16, its focus moves. */
public interface SbAutoFocusCallback {
    void onAutoFocus(boolean success, Camera camera);

    void onAutoFocusMoving(boolean start, Camera camera);
}
