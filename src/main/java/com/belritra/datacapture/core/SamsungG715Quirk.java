/*
 * Camera profile matching five exact sm-g715 model variants, joined as alternatives. It reports
 * itself as both supported and restricted, and everything else is inherited from CameraProfile.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungG715Quirk extends CameraProfile {

    @NotNull
    public static final SamsungG715Quirk INSTANCE = new SamsungG715Quirk();

    @NotNull
    public static final String modelPattern = "sm-g715fn|sm-g715f|sm-g715u1|sm-g715u|sm-g715w";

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
    public final boolean isRestricted() {
        return true;
    }
}
