/*
 * Implements the barcode count settings proxy by forwarding each call to a native settings object.
 * Plain values such as the uniqueness flag and per-symbology enablement pass straight through,
 * while enableSymbologies first converts its set to native types. Symbology and filter settings
 * come back from the native layer as native objects. They are wrapped through the proxy cache,
 * keyed by the native class and instance, so repeated calls for the same native object can reuse
 * one wrapper.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.capture.SymbologySettings
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountSettings
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeFilterSettings
import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.barcode.internal.module.capture.NativeSymbologySettings
import converter.NativeConverter
import filter.FilterSettings
import proxy.ProxyCache
import proxy.ProxyCaches

internal class BarcodeCountSettingsProxyAdapter(
    override val nativeSettings: NativeBarcodeCountSettings,
    val proxyCache: ProxyCache = ProxyCaches.getDefault(),
) : BarcodeCountSettingsProxy {

    override fun enableSymbologies(symbologies: MutableSet<Symbology>) {
        val nativeTypes = NativeConverter.toNativeSymbologies(symbologies)
        nativeSettings.enableSymbologies(nativeTypes)
    }

    override fun getSymbologySettings(symbology: Symbology): SymbologySettings {
        val nativeSymbologySettings =
            nativeSettings.getSymbologySettings(symbology)
        // The conversion lambda supplies the wrapper when the cache has none for this native
        // object.
        return proxyCache.getOrPut(NativeSymbologySettings::class, null, nativeSymbologySettings) {
            NativeConverter.fromNativeSymbologySettings(nativeSymbologySettings)
        }
    }

    override fun getEnabledSymbologies(): MutableSet<Symbology> =
        nativeSettings.getEnabledSymbologies()

    override fun isExpectsOnlyUniqueBarcodes(): Boolean =
        nativeSettings.expectsOnlyUniqueBarcodes()

    override fun setExpectsOnlyUniqueBarcodes(expectsOnlyUniqueBarcodes: Boolean) {
        nativeSettings.setExpectsOnlyUniqueBarcodes(expectsOnlyUniqueBarcodes)
    }

    override fun setSymbologyEnabled(symbology: Symbology, enabled: Boolean) {
        nativeSettings.setSymbologyEnabled(symbology, enabled)
    }

    override fun getFilterSettings(): FilterSettings {
        val nativeFilterSettings = nativeSettings.getFilterSettings()
        return proxyCache.getOrPut(NativeBarcodeFilterSettings::class, null, nativeFilterSettings) {
            NativeConverter.fromNativeFilterSettings(nativeFilterSettings)
        }
    }
}
