/*
 * Device quirk matched by "sm-g925.*", "sm-g928.*", "sm-g987.*" or exactly "404sc". All other
 * behavior comes from DeviceQuirk.
 */
package com.belritra.datacapture.core;

import org.jetbrains.annotations.NotNull;

public final class SamsungG925Quirk extends DeviceQuirk {

    @NotNull
    public static final SamsungG925Quirk INSTANCE = new SamsungG925Quirk();

    @NotNull
    public static final String modelPattern = "sm-g925.*|404sc|sm-g928.*|sm-g987.*";

    @Override
    @NotNull
    public final String getModelPattern() {
        return modelPattern;
    }
}
