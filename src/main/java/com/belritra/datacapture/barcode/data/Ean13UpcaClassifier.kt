/*
 * Asks the native classification whether a barcode is EAN-13 or UPC-A. Both checks take the
 * concrete BarcodeWrapper and pass on its underlying native barcode.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.module.capture.NativeEan13UpcaClassification

internal class Ean13UpcaClassifier {
    companion object {

        @JvmStatic
        fun isEan13(barcode: BarcodeWrapper): Boolean {
            return NativeEan13UpcaClassification.isEan13(barcode.getNativeBarcode())
        }

        @JvmStatic
        fun isUpca(barcode: BarcodeWrapper): Boolean {
            return NativeEan13UpcaClassification.isUpca(barcode.getNativeBarcode())
        }
    }
}
