package com.microblink.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.microblink.camera.hardware.DeviceManager;
import com.microblink.util.DisplayUtils;

/**
 * Prepares the camera layer for this device once per process: the display helper and the device
 * manager the camera consults.
 */
public final class DeviceConfiguration {

    @Nullable
    private static volatile DeviceManager deviceManager;

    private DeviceConfiguration() {
    }

    public static void setup(@NonNull Context context) {
        DisplayUtils.initialize(context);
        if (deviceManager == null) {
            synchronized (DeviceConfiguration.class) {
                if (deviceManager == null) {
                    deviceManager = new DeviceManager(context);
                }
            }
        }
    }
}
