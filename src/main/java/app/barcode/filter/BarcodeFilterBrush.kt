package app.barcode.filter

import api.Exposed
import app.brush.Brush
import bridge.ComponentAnnotation
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettingsBrush
import com.belritra.datacapture.core.internal.sdk.extensions.toNativeColor
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush
import meta.MarkerAnnotation

/**
 * Wraps native brush settings; the getter forwards to a private impl holding the same object.
 */
@MarkerAnnotation
class BarcodeFilterBrush(
    impl: NativeBarcodeFilterOverlaySettingsBrush,
) : BarcodeFilterBrushProxy {
    private val proxy = BarcodeFilterBrushImpl(impl)

    @get:ComponentAnnotation
    override val nativeBrush: NativeBarcodeFilterOverlaySettingsBrush
        get() = proxy.nativeBrush

    companion object {

        /**
         * Create an overlay from the given brush.
         */
        @Exposed
        @JvmStatic
        fun fromBrush(brush: Brush): BarcodeFilterOverlay {
            // Colors are converted to native form and stroke width passes through unchanged, so
            // the native brush mirrors the given brush field for field.
            val impl = NativeBarcodeFilterOverlaySettingsBrush.create(
                NativeBrush(
                    brush.fillColor.toNativeColor(),
                    brush.strokeColor.toNativeColor(),
                    brush.strokeWidth
                )
            )
            // The result is an overlay built from brush settings, not a BarcodeFilterBrush.
            return BarcodeFilterOverlay(impl)
        }
    }
}
