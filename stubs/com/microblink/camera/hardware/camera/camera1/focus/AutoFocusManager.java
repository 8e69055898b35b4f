package com.microblink.camera.hardware.camera.camera1.focus;

import android.graphics.Rect;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.camera.hardware.DeviceManager;
import com.microblink.camera.hardware.camera.AutofocusListener;
import com.microblink.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in focus manager for auto and macro focus modes: focuses on request with
 * {@link Camera#autoFocus(Camera.AutoFocusCallback)} and reports start, stop and failure to the
 * listener.
 */
public class AutoFocusManager implements IFocusManager {

    @NonNull
    protected final AutofocusListener autofocusListener;
    @NonNull
    protected final DeviceManager deviceManager;
    @Nullable
    protected Camera camera;
    protected volatile boolean focusing = false;
    protected volatile boolean focused = false;
    protected volatile boolean paused = false;
    @Nullable
    protected Rect[] meteringAreas;

    public AutoFocusManager(@NonNull AutofocusListener autofocusListener, @NonNull DeviceManager deviceManager) {
        this.autofocusListener = autofocusListener;
        this.deviceManager = deviceManager;
    }

    @Override
    public void setCamera(@Nullable Camera camera) {
        this.camera = camera;
    }

    @Override
    public boolean isAutoFocusSupported() {
        return true;
    }

    @Override
    public boolean isAutofocusing() {
        return focusing;
    }

    @Override
    public void doAutofocus(boolean high) {
        final Camera c = camera;
        if (c == null || paused || focusing) {
            return;
        }
        focusing = true;
        autofocusListener.onAutofocusStarted(meteringAreas);
        try {
            c.autoFocus((success, cam) -> {
                focusing = false;
                focused = success;
                if (!success) {
                    autofocusListener.onAutofocusFailed();
                }
                autofocusListener.onAutofocusStopped(meteringAreas);
            });
        } catch (RuntimeException e) {
            Log.e(this, "Autofocus failed: {}", e);
            focusing = false;
            focused = false;
            autofocusListener.onAutofocusFailed();
            autofocusListener.onAutofocusStopped(meteringAreas);
        }
    }

    @Override
    public void cancelOngoingFocus() {
        final Camera c = camera;
        if (c != null && focusing) {
            try {
                c.cancelAutoFocus();
            } catch (RuntimeException e) {
                Log.w(this, "Cancel autofocus failed: {}", e);
            }
        }
        focusing = false;
    }

    @Override
    public void pauseFocusing() {
        paused = true;
        cancelOngoingFocus();
    }

    @Override
    public void resumeFocusing() {
        paused = false;
    }

    @Override
    public boolean isCameraFocused() {
        return focused;
    }

    @Override
    public void invalidateFocus() {
        focused = false;
    }

    @Override
    public void setMeteringAreas(@Nullable Rect[] meteringAreas) {
        this.meteringAreas = meteringAreas;
        final Camera c = camera;
        if (c == null || meteringAreas == null) {
            return;
        }
        try {
            Camera.Parameters parameters = c.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> areas = new ArrayList<>();
                for (Rect rect : meteringAreas) {
                    areas.add(new Camera.Area(rect, 1000));
                    if (areas.size() >= parameters.getMaxNumFocusAreas()) {
                        break;
                    }
                }
                parameters.setFocusAreas(areas);
                c.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(this, "Setting focus areas failed: {}", e);
        }
    }

    @Override
    public boolean isContinuous() {
        return false;
    }

    @Override
    public void dispose() {
        cancelOngoingFocus();
        camera = null;
    }

    /**
     * Focuses again when the camera lost its focus.
     */
    @Override
    public void checkFocus() {
        if (!focused && !focusing) {
            doAutofocus(false);
        }
    }
}
