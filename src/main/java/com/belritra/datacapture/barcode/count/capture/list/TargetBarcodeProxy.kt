/*
 * Exposes a native target barcode through the TargetBarcode interface, reading quantity and data
 * from the native object on each access instead of storing them.
 */
package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTargetBarcode
import proxy.ProxyCache

internal class TargetBarcodeProxy(
    private val barcode: NativeTargetBarcode,
    val proxyCache: ProxyCache = ProxyCache(),
) : TargetBarcode {

    override fun getNativeTargetBarcode(): NativeTargetBarcode = barcode

    override val quantity: Int get() = barcode.quantity
    override val data: String get() = barcode.data
}
