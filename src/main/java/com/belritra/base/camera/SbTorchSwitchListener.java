package com.belritra.base.camera;

/** Told when a torch switch starts and ends. */
public interface SbTorchSwitchListener {
    void onTorchSwitchStart();

    void onTorchSwitchEnd();
}
