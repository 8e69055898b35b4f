package com.belritra.base.camera.focus.callback;

/** Hands the camera's focus callbacks to an SbAutoFocusCallback. */
public interface SbAutoFocusCallbackProxy {
}
