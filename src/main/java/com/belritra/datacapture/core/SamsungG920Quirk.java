/*
 * Device quirk for models matching sm-g920 variants and three further model strings. Its camera
 * profile copies the parent's with fixed arguments, one of them -1.0f.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungG920Quirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final SamsungG920Quirk INSTANCE = new SamsungG920Quirk();

    @NotNull
    public static final String modelPattern = "sm-g920.*|scv31|404sc|sm-g890a";

    /**
     * Needs INSTANCE already set; baseProfile uses super because getProfile here would still
     * return null.
     */
    @NotNull
    public static final CameraProfile2 profile = CameraProfile2.copy(INSTANCE.baseProfile(), false, -1.0f, false, false, 55);

    @NotNull
    @Override
    public final String getModelPattern() {
        return modelPattern;
    }

    @Override
    @NotNull
    public final CameraProfile2 getProfile() {
        return profile;
    }

    // Profile of the parent class, which this device's profile is derived from
    private CameraProfile2 baseProfile() {
        return super.getProfile();
    }
}
