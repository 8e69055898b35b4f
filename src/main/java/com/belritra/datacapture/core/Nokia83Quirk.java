/*
 * Camera profile for the model pattern "nokia_8_3_5g" that always reports itself as restricted.
 * All other behavior comes from CameraProfile.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class Nokia83Quirk extends CameraProfile {

    @NotNull
    public static final Nokia83Quirk INSTANCE = new Nokia83Quirk();

    @NotNull
    public static final String modelPattern = "nokia_8_3_5g";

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
