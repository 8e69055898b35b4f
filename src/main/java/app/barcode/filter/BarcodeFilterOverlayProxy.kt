/*
 * Maps each exposed property to its native getter through NativeName annotations, and binds the
 * interface to the native settings class with NativeBacked.
 */
package app.barcode.filter

import app.brush.Brush
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettings
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightType

@proxy.NativeBacked(value = NativeBarcodeFilterOverlaySettings::class)
interface BarcodeFilterOverlayProxy {
    @get:proxy.ComponentAnnotation
    val nativeSettings: NativeBarcodeFilterOverlaySettings

    @get:proxy.NativeName(nativeName = "getOverlayType", property = "highlightType")
    val highlightType: BarcodeFilterHighlightType

    /**
     * The property is nullable because the native settings may hold no brush.
     */
    @get:proxy.NativeName(nativeName = "getBrush", property = "brush")
    val brush: Brush?
}
