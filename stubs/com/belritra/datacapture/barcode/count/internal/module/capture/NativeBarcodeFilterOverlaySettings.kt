package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightType
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

/**
 * Stand-in for the capture engine's native filter overlay settings (the engine is a native library
 * that is not available here): how filtered-out barcodes are highlighted, and the brush used.
 */
open class NativeBarcodeFilterOverlaySettings(
    val overlayType: BarcodeFilterHighlightType,
    val brush: NativeBrush?,
) {
    companion object {
        /** Default settings: highlighted with a brush, none set yet. */
        @JvmStatic
        fun create(): NativeBarcodeFilterOverlaySettings =
            NativeBarcodeFilterOverlaySettings(BarcodeFilterHighlightType.BRUSH, null)
    }
}
