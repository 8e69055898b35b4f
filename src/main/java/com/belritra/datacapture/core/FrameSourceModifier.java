/*
 * Maps a camera settings object to a non-null, possibly changed, settings object.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.source.CameraSettings;

import org.jetbrains.annotations.NotNull;

public interface FrameSourceModifier {

    @NotNull
    CameraSettings transform(@NotNull CameraSettings source);
}
