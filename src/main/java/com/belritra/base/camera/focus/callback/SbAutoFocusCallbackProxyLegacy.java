package com.belritra.base.camera.focus.callback;

import android.hardware.Camera;

/** Focus callback proxy below API 16: auto focus results only. */
public class SbAutoFocusCallbackProxyLegacy implements SbAutoFocusCallbackProxy, Camera.AutoFocusCallback {
    private final SbAutoFocusCallback mCallback;

    public SbAutoFocusCallbackProxyLegacy(SbAutoFocusCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        mCallback.onAutoFocus(success, camera);
    }
}
