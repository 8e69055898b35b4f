/*
 * Wraps native filter-overlay settings and forwards three read-only properties to a
 * BarcodeFilterOverlayImpl created at construction. The companion's create() starts from freshly
 * created native settings and builds the wrapper around them.
 */
package app.barcode.filter

import androidx.annotation.Keep
import app.brush.Brush
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettings
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightType
import codegen.ProxyAdapter

@ProxyAdapter
class BarcodeFilterOverlay(
    impl: NativeBarcodeFilterOverlaySettings,
) : BarcodeFilterOverlayProxy {
    private val proxy = BarcodeFilterOverlayImpl(impl)

    @get:proxy.ComponentAnnotation
    override val nativeSettings: NativeBarcodeFilterOverlaySettings
        get() = proxy.nativeSettings

    /**
     * The Kotlin name highlightType maps to the native getter getOverlayType, so the two names
     * differ on purpose.
     */
    @get:proxy.NativeName(nativeName = "getOverlayType", property = "highlightType")
    override val highlightType: BarcodeFilterHighlightType
        get() = proxy.highlightType

    @get:proxy.NativeName(nativeName = "getBrush", property = "brush")
    override val brush: Brush?
        get() = proxy.brush

    companion object {

        @Keep
        @JvmStatic
        fun create(): BarcodeFilterOverlay {
            // The settings come only from the native factory; no values are changed before they
            // are wrapped.
            val impl = NativeBarcodeFilterOverlaySettings.create()
            return BarcodeFilterOverlay(impl)
        }
    }
}
