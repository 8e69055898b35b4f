/*
 * Device quirk for models matching "sm-g960.*" or "sm-g965.*". All other behavior, including its
 * camera profile, comes from DeviceQuirk.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungG960G965Quirk extends DeviceQuirk {

    @NotNull
    public static final SamsungG960G965Quirk INSTANCE = new SamsungG960G965Quirk();

    @NotNull
    public static final String modelPattern = "sm-g960.*|sm-g965.*";

    @Override
    @NotNull
    public final String getModelPattern() {
        return modelPattern;
    }
}
