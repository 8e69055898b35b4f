package app.barcode.filter

import api.Exposed
import app.brush.Brush
import bridge.ComponentAnnotation
import bridge.NativeName
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettings
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightType
import meta.MarkerAnnotation

/**
 * Public wrapper over native overlay settings; every getter forwards to a private impl built from
 * the same native object.
 */
@MarkerAnnotation
class BarcodeFilterOverlay(
    impl: NativeBarcodeFilterOverlaySettings,
) : BarcodeFilterOverlayProxy {
    private val proxy = BarcodeFilterOverlayImpl(impl)

    @get:ComponentAnnotation
    override val nativeSettings: NativeBarcodeFilterOverlaySettings
        get() = proxy.nativeSettings

    @get:NativeName(nativeName = "getOverlayType", property = "highlightType")
    override val highlightType: BarcodeFilterHighlightType
        get() = proxy.highlightType

    @get:NativeName(nativeName = "getBrush", property = "brush")
    override val brush: Brush?
        get() = proxy.brush

    /**
     * Static factory so Java callers can create an overlay without a native handle.
     */
    companion object {

        @Exposed
        @JvmStatic
        fun create(): BarcodeFilterOverlay {
            // Settings come only from the native factory, so defaults are decided natively.
            val impl = NativeBarcodeFilterOverlaySettings.create()
            return BarcodeFilterOverlay(impl)
        }
    }
}
