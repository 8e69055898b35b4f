package com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay

import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import com.belritra.datacapture.barcode.tracking.ui.overlay.BarcodeTrackingBasicOverlayStyle
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

/**
 * Stand-in for the capture engine's basic tracking overlay (the engine is a native library that is
 * not available here): it keeps its style, default brush, scan area guides flag and the brushes
 * set per tracked barcode (by tracking id); it draws nothing.
 */
class NativeBarcodeTrackingBasicOverlay(val style: BarcodeTrackingBasicOverlayStyle) {
    private val base = NativeDataCaptureOverlay("barcodeTrackingBasic")
    private val trackedBarcodeBrushes = HashMap<Int, NativeBrush?>()

    var defaultBrush: NativeBrush? = null
    var shouldShowScanAreaGuides: Boolean = false

    fun asDataCaptureOverlay(): NativeDataCaptureOverlay = base

    @Synchronized
    fun setTrackedBarcodeBrush(trackedBarcode: NativeTrackedBarcode, brush: NativeBrush?) {
        trackedBarcodeBrushes[trackedBarcode.identifier] = brush
    }

    @Synchronized
    fun clearTrackedBarcodeBrushes() {
        trackedBarcodeBrushes.clear()
    }
}
