/*
 * Declares capture-result keys for Samsung-specific metadata, each built by a shared helper from a
 * string name and the int value type.
 */
package com.microblink.camera.hardware.camera.camera2.samsung;

import android.hardware.camera2.CaptureResult;

import androidx.annotation.NonNull;

import com.microblink.camera.hardware.camera.camera2.samsung.internal.SamsungInternalUtils;

/**
 * Extending the metadata class lets callers reach both these keys and the inherited value
 * constants for metering, phase AF and stabilization modes through one class name.
 */
public class SamsungCaptureResult extends SamsungCameraMetadata {

    /**
     * Control metering mode
     */
    @NonNull
    public static final CaptureResult.Key<Integer> METERING_MODE = SamsungInternalUtils.createCaptureResultKey(
            "samsung.android.control.meteringMode", int.class);

    /**
     * Control phase detect auto focus mode
     */
    @NonNull
    public static final CaptureResult.Key<Integer> PHASE_AF_MODE = SamsungInternalUtils.createCaptureResultKey(
            "samsung.android.control.pafMode", int.class);

    /**
     * Control optical stabilization operation mode for lens
     */
    @NonNull
    public static final CaptureResult.Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            SamsungInternalUtils.createCaptureResultKey(
                    "samsung.android.lens.opticalStabilizationOperationMode", int.class);

}
