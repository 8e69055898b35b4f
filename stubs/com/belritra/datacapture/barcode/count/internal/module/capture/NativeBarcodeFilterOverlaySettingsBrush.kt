package com.belritra.datacapture.barcode.count.internal.module.capture

import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightType
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

/**
 * Stand-in for the capture engine's native brush filter settings (the engine is a native library
 * that is not available here): filtered-out barcodes are drawn with the given brush.
 */
class NativeBarcodeFilterOverlaySettingsBrush(brush: NativeBrush) :
    NativeBarcodeFilterOverlaySettings(BarcodeFilterHighlightType.BRUSH, brush) {
    companion object {
        @JvmStatic
        fun create(brush: NativeBrush): NativeBarcodeFilterOverlaySettingsBrush =
            NativeBarcodeFilterOverlaySettingsBrush(brush)
    }
}
