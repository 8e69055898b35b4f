/*
 * Camera profile for the model pattern "sm-n970*", reported as both supported and restricted.
 * Everything else is inherited unchanged from CameraProfile.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungN970Quirk extends CameraProfile {

    @NotNull
    public static final SamsungN970Quirk INSTANCE = new SamsungN970Quirk();

    @NotNull
    public static final String modelPattern = "sm-n970*";

    @Override
    @NotNull
    public final String getModelPattern() {
        return modelPattern;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final boolean isRestricted() {
        return true;
    }
}
