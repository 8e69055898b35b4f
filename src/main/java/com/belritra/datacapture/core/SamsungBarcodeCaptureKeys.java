/*
 * Holds a camera2 capture-request key of primitive int type, named
 * "samsung.android.control.setBarcodeApp", exposed both statically and through the singleton.
 */
package com.belritra.datacapture.core;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;

import org.jetbrains.annotations.NotNull;

public final class SamsungBarcodeCaptureKeys {
    @NotNull
    public static final SamsungBarcodeCaptureKeys INSTANCE = new SamsungBarcodeCaptureKeys();
    @TargetApi(29)
    @NotNull
    public static final CaptureRequest.Key<Integer> barcodeAppKey = new CaptureRequest.Key<>("samsung.android.control.setBarcodeApp", Integer.TYPE);

    @NotNull
    public final CaptureRequest.Key<Integer> getBarcodeAppKey() {
        return barcodeAppKey;
    }
}
