/*
 * Device quirk for models matching "gt-p1000". Its camera profile is the parent's profile copied
 * with five fixed arguments, the first of them true.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class GtP1000Quirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final GtP1000Quirk INSTANCE = new GtP1000Quirk();

    @NotNull
    public static final String modelPattern = "gt-p1000";

    /**
     * Relies on INSTANCE being declared above. baseProfile uses super because this class's
     * getProfile would return this still-null field.
     */
    @NotNull
    public static final CameraProfile2 profile = CameraProfile2.copy(INSTANCE.baseProfile(), true, 0.0f, false, false, 58);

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
