package com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay

import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay

/**
 * Stand-in for the capture engine's advanced tracking overlay (the engine is a native library
 * that is not available here): it keeps its scan area guides flag; it draws nothing.
 */
class NativeBarcodeTrackingAdvancedOverlay {
    private val base = NativeDataCaptureOverlay("barcodeTrackingAdvanced")

    var shouldShowScanAreaGuides: Boolean = false

    fun asDataCaptureOverlay(): NativeDataCaptureOverlay = base
}
