/*
 * A listener for a BarcodeCountBasicOverlay, bridged to NativeBarcodeCountBasicOverlayListener by
 * the NativeProxy annotation; each method's NativeName gives the native callback it maps to. Every
 * method receives the overlay and the TrackedBarcode concerned. Four methods are tap notifications
 * that return nothing, and three pick a Brush for a barcode by its tracking or list state and may
 * return null.
 */
package com.belritra.datacapture.barcode;

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayListener;
import com.belritra.datacapture.barcode.internal.module.count.ui.overlay.BarcodeCountBasicOverlay;
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode;

import app.brush.Brush;
import proxy.NativeName;
import proxy.NativeProxy;

import org.jetbrains.annotations.NotNull;

@NativeProxy(owner = BarcodeCountBasicOverlay.class, value = NativeBarcodeCountBasicOverlayListener.class)
public interface r1_2 {
    @NativeName(nativeName = "onUnTrackedBarcodeTapped")
    void a(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);

    @NativeName(nativeName = "brushForUntrackedBarcode")
    @androidx.annotation.Nullable
    Brush b(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);

    @NativeName(nativeName = "brushForTrackedBarcode")
    @androidx.annotation.Nullable
    Brush c(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);

    /**
     * Like h, but for a tracked barcode that is not in the list; e is the matching brush query.
     */
    @NativeName(nativeName = "onTrackedBarcodeNotInListTapped")
    void d(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);

    @NativeName(nativeName = "brushForTrackedBarcodeNotInList")
    @androidx.annotation.Nullable
    Brush e(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);

    @NativeName(nativeName = "onTrackedBarcodeTapped")
    void h(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);

    /**
     * A tap on a filtered barcode; no brush query exists for this case.
     */
    @NativeName(nativeName = "onFilteredBarcodeTapped")
    void i(@NotNull BarcodeCountBasicOverlay barcodeCountBasicOverlay, @NotNull TrackedBarcode trackedBarcode);
}
