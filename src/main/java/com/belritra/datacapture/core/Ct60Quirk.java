/*
 * Device quirk for models matching "ct60". Its camera profile is the parent's profile copied with
 * five fixed arguments.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class Ct60Quirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final Ct60Quirk INSTANCE = new Ct60Quirk();

    @NotNull
    public static final String modelPattern = "ct60";

    /**
     * INSTANCE must already exist when this runs. baseProfile goes through super because this
     * class's getProfile would still return null here.
     */
    @NotNull
    public static final CameraProfile2 profile = CameraProfile2.copy(INSTANCE.baseProfile(), false, 0.0f, false, true, 31);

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
