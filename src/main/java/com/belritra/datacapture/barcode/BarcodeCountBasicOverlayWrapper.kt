/*
 * Wraps a native count overlay: the hint texts, the style and the scan-area-guide flag are passed
 * straight through to it, and its data capture overlay is built once at construction. Filter
 * settings go through a proxy cache. The setter stores each native settings object together with
 * the given filter overlay, and the getter finds that overlay again from the native settings the
 * overlay now holds. Both must use the same cache; the secondary constructor uses the default one.
 */
package com.belritra.datacapture.barcode

import app.overlay3.DataCaptureOverlayInterface
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterOverlaySettings
import com.belritra.datacapture.core.internal.sdk.ui.overlay.NativeDataCaptureOverlay
import proxy.ProxyCache
import proxy.ProxyCaches
import app.barcode.filter.BarcodeFilterOverlay

class BarcodeCountBasicOverlayWrapper internal constructor(
    private val overlay: NativeBarcodeCountBasicOverlay,
    private val proxyCache: ProxyCache
) : DataCaptureOverlayInterface {

    /**
     * Converted once, so getDataCaptureOverlay returns this same instance on every call.
     */
    private val dataCaptureOverlay: NativeDataCaptureOverlay = overlay.asDataCaptureOverlay()

    constructor (overlay: NativeBarcodeCountBasicOverlay) : this(
        overlay,
        ProxyCaches.getDefault()
    )

    /**
     * A null argument sets the native filter settings to null and adds nothing to the cache.
     */
    fun setFilterSettings(filterOverlay: BarcodeFilterOverlay?) {
        // The wrapper is cached so getFilterSettings can map the native settings back to it.
        overlay.filterSettings = filterOverlay?.let { filterCodeMonkeySetWrapper ->
            val settings = filterCodeMonkeySetWrapper.nativeSettings
            proxyCache.put(NativeBarcodeFilterOverlaySettings::class, null, settings, filterCodeMonkeySetWrapper)
            settings
        }
    }

    fun getFilterSettings(): BarcodeFilterOverlay? {
        // Null when the overlay holds no filter settings; otherwise the wrapper comes from the
        // cache entry keyed by the native settings object.
        val res = overlay.filterSettings?.let { nativeSettings ->
            proxyCache[NativeBarcodeFilterOverlaySettings::class, null, nativeSettings] as BarcodeFilterOverlay?
        }
        return res
    }

    fun setMoveFurtherAndRescanHint(text: String) {
        overlay.setTextForMoveFurtherAndRescanHint(text)
    }

    fun getStyle(): NativeBarcodeCountBasicOverlayStyle {
        return overlay.style
    }

    fun setScanningHint(text: String) {
        overlay.setTextForScanningHint(text)
    }

    fun setTapShutterToScanHint(text: String) {
        overlay.setTextForTapShutterToScanHint(text)
    }

    /**
     * There is no local copy: reads and writes go directly to the native overlay.
     */
    var shouldShowScanAreaGuides: Boolean
        get() = overlay.shouldShowScanAreaGuides()
        set(value) {
            overlay.setShouldShowScanAreaGuides(value)
        }

    fun setUnscannedBarcodesDetectedHint(text: String) {
        overlay.setTextForUnscannedBarcodesDetectedHint(text)
    }

    override fun getDataCaptureOverlay(): NativeDataCaptureOverlay {
        return dataCaptureOverlay
    }

    /**
     * Internal, so code in the same module can reach the native overlay directly.
     */
    internal fun getOverlay(): NativeBarcodeCountBasicOverlay {
        return overlay
    }

    fun setMoveCloserAndRescanHint(text: String) {
        overlay.setTextForMoveCloserAndRescanHint(text)
    }

}
