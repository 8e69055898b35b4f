package com.microblink.camera.hardware.camera.camera1.focus;

import android.graphics.Rect;
import android.hardware.Camera;

import androidx.annotation.Nullable;

/**
 * Stand-in focus manager for cameras without autofocus (fixed or infinity focus): the camera is
 * always regarded as focused.
 */
public class StillFocusManager implements IFocusManager {

    @Override
    public void setCamera(@Nullable Camera camera) {
    }

    @Override
    public boolean isAutoFocusSupported() {
        return false;
    }

    @Override
    public boolean isAutofocusing() {
        return false;
    }

    @Override
    public void doAutofocus(boolean high) {
    }

    @Override
    public void cancelOngoingFocus() {
    }

    @Override
    public void pauseFocusing() {
    }

    @Override
    public void resumeFocusing() {
    }

    @Override
    public boolean isCameraFocused() {
        return true;
    }

    @Override
    public void invalidateFocus() {
    }

    @Override
    public void setMeteringAreas(@Nullable Rect[] meteringAreas) {
    }

    @Override
    public boolean isContinuous() {
        return false;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void checkFocus() {
    }
}
