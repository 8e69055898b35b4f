/*
 * Reads overlay state directly from the native settings on every property access, with no caching.
 * A read therefore reflects whatever the native object holds at that moment.
 */
package app.barcode.filter

import app.brush.Brush
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettings
import com.belritra.datacapture.barcode.filter.ui.overlay.BarcodeFilterHighlightType
import com.belritra.datacapture.core.internal.sdk.c_2
import com.belritra.datacapture.core.internal.sdk.ui.style.NativeBrush

class BarcodeFilterOverlayImpl(
    override val nativeSettings: NativeBarcodeFilterOverlaySettings,
    val proxyCache: proxy.ProxyCache = proxy.ProxyCaches.getDefault(),
) : BarcodeFilterOverlayProxy {

    override val highlightType: BarcodeFilterHighlightType
        get() {
            // Exposes the native overlayType under the name highlightType.
            return nativeSettings.overlayType
        }

    override val brush: Brush?
        get() {
            val brush: NativeBrush? = nativeSettings.brush
            // A null native brush returns null without calling the converter; otherwise the
            // converter's result is returned as the Brush.
            return brush?.let { c_2.a.q(it) }
        }
}
