package com.belritra.base.camera.focus.callback;

import android.hardware.Camera;

/** Focus callback proxy from API 16: auto focus results and focus moves. */
public class SbAutoFocusCallbackProxyJellyBean
        implements SbAutoFocusCallbackProxy, Camera.AutoFocusCallback, Camera.AutoFocusMoveCallback {
    private final SbAutoFocusCallback mCallback;

    public SbAutoFocusCallbackProxyJellyBean(SbAutoFocusCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        mCallback.onAutoFocus(success, camera);
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        mCallback.onAutoFocusMoving(start, camera);
    }
}
