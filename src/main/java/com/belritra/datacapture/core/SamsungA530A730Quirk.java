/*
 * Device quirk for model strings matching "(sm-a530|sm-a730).*", that is, either prefix followed
 * by anything. It is reported as supported, and its camera profile is copied from the parent's
 * with five fixed arguments.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungA530A730Quirk extends DeviceQuirk {

    @NotNull
    public static final SamsungA530A730Quirk INSTANCE = new SamsungA530A730Quirk();

    @NotNull
    public static final String modelPattern = "(sm-a530|sm-a730).*";

    /**
     * INSTANCE must be initialized before this line. super in baseProfile avoids reading this
     * still-null field.
     */
    @NotNull
    public static final CameraProfile2 profile = CameraProfile2.copy(INSTANCE.baseProfile(), false, 0.0f, false, false, 61);

    @NotNull
    @Override
    public final String getModelPattern() {
        return modelPattern;
    }

    @Override
    public final boolean isSupported() {
        return true;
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
