package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeTargetBarcode

/** A barcode a count is looking for, with the quantity expected. */
interface TargetBarcode {
    fun getNativeTargetBarcode(): NativeTargetBarcode

    val quantity: Int
    val data: String
}
