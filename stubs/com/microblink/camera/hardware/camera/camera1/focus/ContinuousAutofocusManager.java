package com.microblink.camera.hardware.camera.camera1.focus;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.DeviceManager;
import com.microblink.camera.hardware.camera.AutofocusListener;

/**
 * Stand-in focus manager for the continuous picture focus mode: the camera focuses by itself and
 * counts as focused; an explicit request (or a touch, when enabled) runs one autofocus pass.
 */
public class ContinuousAutofocusManager extends AutoFocusManager {

    private final boolean focusOnTouch;

    public ContinuousAutofocusManager(@NonNull AutofocusListener autofocusListener,
                                      @NonNull DeviceManager deviceManager, boolean focusOnTouch) {
        super(autofocusListener, deviceManager);
        this.focusOnTouch = focusOnTouch;
        this.focused = true;
    }

    @Override
    public boolean isContinuous() {
        return true;
    }

    @Override
    public void checkFocus() {
        // the camera keeps itself in focus
    }
}
