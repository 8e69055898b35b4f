/*
 * Declares a factory that builds a native camera delegate for a camera position and optional
 * camera settings. It wires in two callbacks: one for received frame data and one for frame-source
 * state changes.
 */
package com.belritra.datacapture.core;

import com.belritra.datacapture.core.internal.module.source.NativeCameraDelegate;
import com.belritra.datacapture.core.internal.sdk.source.NativeCameraFrameData;
import com.belritra.datacapture.core.source.CameraPosition;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSourceState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import androidx.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public interface CameraDelegateProvider {

    /**
     * May return null, so callers must handle having no delegate.
     */
    @Nullable
    NativeCameraDelegate createCameraDelegate(@NotNull CameraPosition cameraPosition, @Nullable CameraSettings frameSource, @NotNull Function1<? super NativeCameraFrameData, Unit> frameReceivedCallback, @NotNull Function1<? super FrameSourceState, Unit> frameSourceStateChangeCallback);
}
