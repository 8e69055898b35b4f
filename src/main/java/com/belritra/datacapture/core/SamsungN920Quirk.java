/*
 * Device quirk for models matching "sm-n920.*". Its camera profile is the parent's profile copied
 * with five fixed arguments, the third of them true.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungN920Quirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final SamsungN920Quirk INSTANCE = new SamsungN920Quirk();

    @NotNull
    public static final String modelPattern = "sm-n920.*";

    /**
     * Relies on INSTANCE being declared above. baseProfile calls super because this class's
     * getProfile would return this still-null field.
     */
    @NotNull
    public static final CameraProfile2 profile = CameraProfile2.copy(INSTANCE.baseProfile(), false, 0.0f, true, false, 47);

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
