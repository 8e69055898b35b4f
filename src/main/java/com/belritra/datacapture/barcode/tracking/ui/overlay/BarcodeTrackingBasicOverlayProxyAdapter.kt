/*
 * Implements the basic overlay proxy by forwarding each call to the wrapped native overlay.
 * Brushes are converted with BrushConverter, to native form on writes and back on reads.
 * setBrushForTrackedBarcode is the only method that touches proxyCache. It registers the tracked
 * barcode under its native object and only then hands that object to the native overlay.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import app.brush.Brush
import com.belritra.datacapture.barcode.tracking.data.TrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeTrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.ui.overlay.NativeBarcodeTrackingBasicOverlay
import com.belritra.datacapture.core.internal.sdk.BrushConverter
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ProxyCache
import proxy.ProxyCaches

internal class BarcodeTrackingBasicOverlayProxyAdapter(
    _NativeBarcodeTrackingBasicOverlay: NativeBarcodeTrackingBasicOverlay,
    val proxyCache: ProxyCache = ProxyCaches.create()
) : BarcodeTrackingBasicOverlayProxy {

    override val nativeOverlay: NativeBarcodeTrackingBasicOverlay =
        _NativeBarcodeTrackingBasicOverlay

    override val nativeDataCaptureOverlay: NativeDataCaptureOverlay =
        _NativeBarcodeTrackingBasicOverlay.asDataCaptureOverlay()

    override fun getStyle(): BarcodeTrackingBasicOverlayStyle = nativeOverlay.style

    /**
     * A null native brush stays null and never reaches the converter. setBrush and
     * setBrushForTrackedBarcode treat a null Kotlin brush the same way.
     */
    override fun getBrush(): Brush? =
        nativeOverlay.defaultBrush?.let(BrushConverter::fromNative)

    override fun setBrush(brush: Brush?) {
        nativeOverlay.defaultBrush = brush?.let(BrushConverter::toNative)
    }

    override fun getShouldShowScanAreaGuides(): Boolean = nativeOverlay.shouldShowScanAreaGuides

    override fun setShouldShowScanAreaGuides(show: Boolean) {
        nativeOverlay.shouldShowScanAreaGuides = show
    }

    override fun setBrushForTrackedBarcode(trackedBarcode: TrackedBarcode, brush: Brush?) {
        val nativeBarcode = trackedBarcode.impl()
        // The Kotlin barcode is stored in proxyCache, keyed by its native object, before the
        // native call. The mapping therefore already exists when the overlay receives that native
        // object.
        proxyCache.put(NativeTrackedBarcode::class, null, nativeBarcode, trackedBarcode)

        nativeOverlay.setTrackedBarcodeBrush(
            nativeBarcode,
            brush?.let(BrushConverter::toNative)
        )
    }

    override fun clearTrackedBarcodeBrushes() {
        nativeOverlay.clearTrackedBarcodeBrushes()
    }
}
