/*
 * Wraps a native filter-overlay brush behind BarcodeFilterBrushProxy and forwards its one property
 * to a BarcodeFilterBrushImpl created at construction. The companion's fromBrush builds a new
 * native brush from an app Brush.
 */
package app.barcode.filter

import androidx.annotation.Keep
import app.brush.Brush
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettingsBrush
import com.belritra.datacapture.core.internal.sdk.extensions.toNativeColor
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush
import codegen.ProxyAdapter

@ProxyAdapter
class BarcodeFilterBrush(
    impl: NativeBarcodeFilterOverlaySettingsBrush,
) : BarcodeFilterBrushProxy {
    /**
     * All reads go through this delegate, so the Impl holds the only stored reference to the
     * native brush.
     */
    private val proxy = BarcodeFilterBrushImpl(impl)

    @get:proxy.ComponentAnnotation
    override val nativeBrush: NativeBarcodeFilterOverlaySettingsBrush
        get() = proxy.nativeBrush

    companion object {

        /**
         * Create an overlay from the given brush.
         */
        @Keep
        @JvmStatic
        fun fromBrush(brush: Brush): BarcodeFilterOverlay {
            // Both colors are converted with toNativeColor, and the stroke width is passed through
            // unchanged, in fill, stroke and width order.
            val impl = NativeBarcodeFilterOverlaySettingsBrush.create(
                NativeBrush(
                    brush.fillColor.toNativeColor(),
                    brush.strokeColor.toNativeColor(),
                    brush.strokeWidth
                )
            )
            return BarcodeFilterOverlay(impl)
        }
    }
}
