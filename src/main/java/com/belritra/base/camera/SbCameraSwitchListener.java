package com.belritra.base.camera;

/** Told when a switch between the front and back camera starts and ends. */
public interface SbCameraSwitchListener {
    void onCameraSwitchStart();

    void onCameraSwitchEnd();
}
