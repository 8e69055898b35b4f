package com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay

import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

/**
 * Stand-in for the capture engine's basic tracking overlay listener interface (the engine is a
 * native library that is not available here): the engine asks it for a tracked barcode's brush and
 * tells it about taps.
 */
abstract class NativeBarcodeTrackingBasicOverlayListener {
    abstract fun onTrackedBarcodeTapped(overlay: NativeBarcodeTrackingBasicOverlay, trackedBarcode: NativeTrackedBarcode)

    abstract fun getBrushForTrackedBarcode(overlay: NativeBarcodeTrackingBasicOverlay, trackedBarcode: NativeTrackedBarcode): NativeBrush?
}
