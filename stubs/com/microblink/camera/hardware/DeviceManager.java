package com.microblink.camera.hardware;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stand-in for the camera library's device knowledge, handed to the focus managers. It holds no
 * per-model quirk tables.
 */
public class DeviceManager {

    @NonNull
    private final Context context;

    public DeviceManager(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
