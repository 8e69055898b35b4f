package app.barcode.filter

import bridge.ComponentAnnotation
import bridge.NativeBacked
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettingsBrush

/**
 * Binds this interface to its native type so bridge tooling can map it.
 */
@NativeBacked(value = NativeBarcodeFilterOverlaySettingsBrush::class)
interface BarcodeFilterBrushProxy {
    /**
     * Exposes the underlying native handle.
     */
    @get:ComponentAnnotation
    val nativeBrush: NativeBarcodeFilterOverlaySettingsBrush
}
