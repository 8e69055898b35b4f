package com.microblink.camera.hardware.camera.camera2.samsung.internal;

import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;

import java.lang.reflect.Constructor;

/**
 * Stand-in for the camera library's access to vendor capture result keys: builds a
 * {@link CaptureResult.Key} by name through its hidden (String, Class) constructor.
 */
public final class SamsungInternalUtils {

    private SamsungInternalUtils() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static <T> CaptureResult.Key<T> createCaptureResultKey(@NonNull String name, @NonNull Class<T> type) {
        try {
            Constructor<CaptureResult.Key> constructor =
                    CaptureResult.Key.class.getDeclaredConstructor(String.class, Class.class);
            constructor.setAccessible(true);
            return (CaptureResult.Key<T>) constructor.newInstance(name, type);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to create capture result key " + name, e);
        }
    }
}
