package com.belritra.datacapture.barcode.internal.module.capture

import com.belritra.datacapture.barcode.data.Symbology
import com.belritra.datacapture.barcode.internal.sdk.data.NativeBarcode

/**
 * Stand-in for the capture engine's native EAN-13/UPC-A classification (the engine is a native
 * library that is not available here). A UPC-A code is an EAN-13 code whose first digit is 0, so
 * it comes as 12 digits, or as 13 with a leading 0.
 */
object NativeEan13UpcaClassification {
    @JvmStatic
    fun isUpca(barcode: NativeBarcode): Boolean {
        if (barcode.symbology != Symbology.EAN13_UPCA) return false
        val digits = barcode.getUtf8String() ?: return false
        return digits.length == 12 || (digits.length == 13 && digits[0] == '0')
    }

    @JvmStatic
    fun isEan13(barcode: NativeBarcode): Boolean =
        barcode.symbology == Symbology.EAN13_UPCA && !isUpca(barcode)
}
