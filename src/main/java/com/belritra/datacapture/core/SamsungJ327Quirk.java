/*
 * Device quirk for models matching "sm-j327". It reports itself as supported and keeps the camera
 * profile inherited from ProfiledDeviceQuirk unchanged.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungJ327Quirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final SamsungJ327Quirk INSTANCE = new SamsungJ327Quirk();

    @NotNull
    public static final String modelPattern = "sm-j327";

    @Override
    @NotNull
    public final String getModelPattern() {
        return modelPattern;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

}
