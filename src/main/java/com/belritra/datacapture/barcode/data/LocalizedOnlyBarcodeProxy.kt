/*
 * Implements LocalizedOnlyBarcode by reading each value from the stored native barcode when
 * called; the proxy keeps no copies of frame id or location.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.sdk.data.NativeLocalizedOnlyBarcode
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import proxy.ProxyCache

internal class LocalizedOnlyBarcodeProxy(
    private val barcode: NativeLocalizedOnlyBarcode,
    val proxyCache: ProxyCache = ProxyCache(),
) : LocalizedOnlyBarcode {

    override fun getNativeBarcode(): NativeLocalizedOnlyBarcode = barcode

    override fun toJson(): String {
        return barcode.toJson()
    }

    override fun getFrameId(): Int {
        return barcode.frameId
    }

    override fun getLocation(): Quadrilateral {
        return barcode.location
    }
}
