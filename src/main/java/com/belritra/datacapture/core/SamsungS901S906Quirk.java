/*
 * Camera profile matching "sm-s901.*", "sm-s906.*" or exactly "sm-s908", reported as restricted.
 * Its supported flag and all other behavior stay inherited from CameraProfile.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungS901S906Quirk extends CameraProfile {

    @NotNull
    public static final SamsungS901S906Quirk INSTANCE = new SamsungS901S906Quirk();

    @NotNull
    public static final String modelPattern = "sm-s901.*|sm-s906.*|sm-s908";

    @Override
    @NotNull
    public final String getModelPattern() {
        return modelPattern;
    }

    @Override
    public final boolean isRestricted() {
        return true;
    }
}
