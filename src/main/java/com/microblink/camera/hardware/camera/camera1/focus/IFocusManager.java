package com.microblink.camera.hardware.camera.camera1.focus;

import android.graphics.Rect;
import android.hardware.Camera;

import androidx.annotation.Nullable;

/**
 * Implementations come from FocusManagerFactory, picked by the camera's current focus mode; modes
 * without autofocus get StillFocusManager.
 */
public interface IFocusManager {

    /**
     * Accepts null, so implementations must cope with having no camera.
     */
    void setCamera(@Nullable Camera camera);

    boolean isAutoFocusSupported();

    /**
     * @return if autofocus is running (continuous or not)
     */
    boolean isAutofocusing();

    /**
     * Do autofocus.
     *
     * @param high
     *  whether high precision autofocus is requested
     */
    void doAutofocus(boolean high);

    /**
     * Cancels ongoing focusing.
     */
    void cancelOngoingFocus();

    /**
     * Pauses focusing. Focusing can be resumed by calling {@link #resumeFocusing()}
     */
    void pauseFocusing();

    /**
     * Resumes focusing. {@link #pauseFocusing()} should be called before calling this.
     */
    void resumeFocusing();

    /**
     * @return true if camera is currently focused
     */
    boolean isCameraFocused();

    /**
     * Invalidates currently focused flag so camera is now not focused.
     */
    void invalidateFocus();

    /**
     * Sets the metering areas for focus.
     *
     * @param meteringAreas
     *  the metering areas for focus
     */
    void setMeteringAreas(@Nullable Rect[] meteringAreas);

    /**
     * @return if focus mode is continuous
     */
    boolean isContinuous();

    /**
     * Dispose focus manager.
     */
    void dispose();

    void checkFocus();
}
