package com.microblink.util;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Stand-in for the camera library's display helper: answers the rotation of the default display
 * of the context given to {@link #initialize(Context)} (the camera view does so when created).
 */
public final class DisplayUtils {

    @Nullable
    private static volatile Context context;

    private DisplayUtils() {
    }

    public static void initialize(@NonNull Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    /**
     * @return one of {@link Surface#ROTATION_0} ... {@link Surface#ROTATION_270}; ROTATION_0 while
     * no context is known.
     */
    public static int getDisplayRotation() {
        Context ctx = context;
        if (ctx == null) {
            return Surface.ROTATION_0;
        }
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return Surface.ROTATION_0;
        }
        return windowManager.getDefaultDisplay().getRotation();
    }
}
