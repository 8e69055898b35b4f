/*
 * A UI-side listener for a BarcodeCountBasicOverlay, proxied to
 * NativeBarcodeCountBasicOverlayUiListener; its two callbacks, f and g, receive only the overlay.
 * Both use @NativeName without an explicit nativeName.
 */
package com.belritra.datacapture.barcode;

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayUiListener;
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay;

import proxy.NativeName;
import proxy.NativeProxy;

import org.jetbrains.annotations.NotNull;

@NativeProxy(owner = BarcodeCountBasicOverlay.class, value = NativeBarcodeCountBasicOverlayUiListener.class)
public interface t1_2 {
    @NativeName
    void f(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay);

    @NativeName
    void g(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay);
}
