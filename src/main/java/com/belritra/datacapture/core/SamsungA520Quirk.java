/*
 * Device quirk for models matching "sm-a520". It reports itself as supported and keeps the camera
 * profile inherited from ProfiledDeviceQuirk unchanged.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungA520Quirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final SamsungA520Quirk INSTANCE = new SamsungA520Quirk();

    @NotNull
    public static final String modelPattern = "sm-a520";

    @NotNull
    @Override
    public final String getModelPattern() {
        return modelPattern;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }
}
