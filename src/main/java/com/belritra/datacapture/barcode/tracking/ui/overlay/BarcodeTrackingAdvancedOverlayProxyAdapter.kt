/*
 * Implements the advanced overlay proxy by holding the native overlay and forwarding the
 * scan-area-guides flag straight to it. No copy of the flag is kept on the Kotlin side.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingAdvancedOverlay
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ProxyCache
import proxy.ProxyCaches

internal class BarcodeTrackingAdvancedOverlayProxyAdapter(
    _NativeBarcodeTrackingAdvancedOverlay: NativeBarcodeTrackingAdvancedOverlay,
    val proxyCache: ProxyCache = ProxyCaches.create()
) : BarcodeTrackingAdvancedOverlayProxy {

    override val nativeOverlay: NativeBarcodeTrackingAdvancedOverlay =
        _NativeBarcodeTrackingAdvancedOverlay

    /**
     * The conversion runs once at construction and the result is kept. Every read of
     * nativeDataCaptureOverlay returns that same object rather than calling asDataCaptureOverlay
     * again.
     */
    override val nativeDataCaptureOverlay: NativeDataCaptureOverlay =
        _NativeBarcodeTrackingAdvancedOverlay.asDataCaptureOverlay()

    override fun getShouldShowScanAreaGuides(): Boolean = nativeOverlay.shouldShowScanAreaGuides

    override fun setShouldShowScanAreaGuides(show: Boolean) {
        nativeOverlay.shouldShowScanAreaGuides = show
    }
}
