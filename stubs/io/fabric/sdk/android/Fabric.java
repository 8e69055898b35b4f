package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for the retired kit loader of the old crash reporting SDK (no registry serves it):
 * with() records that the kits were started, isInitialized() tells so.
 */
public class Fabric {
    private static volatile boolean initialized;

    public static Fabric with(Context context, Object... kits) {
        initialized = true;
        return new Fabric();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
