/*
 * Device quirk for models matching "htc one x". Its camera profile copies the parent's profile
 * with the same five arguments as the gt-p1000 quirk.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class HtcOneXQuirk extends ProfiledDeviceQuirk {

    @NotNull
    public static final HtcOneXQuirk INSTANCE = new HtcOneXQuirk();

    @NotNull
    public static final String modelPattern = "htc one x";

    /**
     * INSTANCE must be initialized before this line. baseProfile calls super because the override
     * here would return this field while it is still null.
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
