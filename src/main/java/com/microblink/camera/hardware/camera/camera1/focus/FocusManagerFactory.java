/*
 * Picks a focus manager for the camera's current focus mode string, and decides what happens when
 * that mode offers no autofocus: the camera settings choose between throwing and returning a
 * StillFocusManager.
 */
package com.microblink.camera.hardware.camera.camera1.focus;

import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.DeviceManager;
import com.microblink.camera.hardware.camera.AutoFocusRequiredButNotSupportedException;
import com.microblink.camera.hardware.camera.AutofocusListener;
import com.microblink.camera.hardware.camera.CameraSettings;
import com.microblink.camera.util.Log;

public class FocusManagerFactory {

    @NonNull
    public static IFocusManager createFromFocusMode(@NonNull String currFocusMode, boolean focusOnTouch,
                                                    @NonNull DeviceManager deviceManager, @NonNull CameraSettings cameraSettings,
                                                    @NonNull AutofocusListener autofocusListener) {
        switch (currFocusMode) {
            case Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE:
                Log.d(null, "Activated continous picture autofocus");
                // Only the continuous branch passes focusOnTouch on; the other managers are built
                // without it.
                return new ContinuousAutofocusManager(autofocusListener, deviceManager, focusOnTouch);
            case Camera.Parameters.FOCUS_MODE_AUTO:
                Log.v(null, "Activated autofocus");
                return new AutoFocusManager(autofocusListener, deviceManager);
            // Macro mode gets the same manager type as auto mode.
            case Camera.Parameters.FOCUS_MODE_MACRO:
                Log.v(null, "Activated macro focus mode");
                return new AutoFocusManager(autofocusListener, deviceManager);
            // Any other mode string, such as fixed or infinity, is treated as unsupported
            // autofocus.
            default:
                Log.e(null, "Autofocus not supported");
                // When settings require autofocus, the exception ends creation; otherwise a
                // StillFocusManager is returned so the camera can still run.
                if (cameraSettings.shouldCrashIfAutofocusNotSupported()) {
                    throw new AutoFocusRequiredButNotSupportedException("Autofocus is required, but not supported on this camera");
                } else {
                    return new StillFocusManager();
                }
        }
    }

}
