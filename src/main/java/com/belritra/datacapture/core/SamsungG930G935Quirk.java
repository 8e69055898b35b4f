/*
 * Device quirk for models matching "sm-g930.*", "sm-g935.*" or exactly "sm-g891". All other
 * behavior is inherited from DeviceQuirk.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungG930G935Quirk extends DeviceQuirk {

    @NotNull
    public static final SamsungG930G935Quirk INSTANCE = new SamsungG930G935Quirk();

    @NotNull
    public static final String modelPattern = "sm-g930.*|sm-g935.*|sm-g891";

    @NotNull
    @Override
    public final String getModelPattern() {
        return modelPattern;
    }

}
