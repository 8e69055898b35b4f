/*
 * Exposes a static entry point, kept by @Keep through code shrinking, that turns a JSON string
 * into a BarcodeTrackingBasicOverlayStyle by delegating to the native enum deserializer.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import androidx.annotation.Keep
import com.belritra.datacapture.barcode.internal.module.serialization.NativeBarcodeEnumDeserializer
import com.belritra.datacapture.barcode.internal.module.serialization.barcodeTrackingBasicOverlayStyleFromJsonString

object BarcodeTrackingBasicOverlayStyleDeserializer {

    @Keep
    @JvmStatic
    fun fromJson(json: String): BarcodeTrackingBasicOverlayStyle {
        return NativeBarcodeEnumDeserializer.barcodeTrackingBasicOverlayStyleFromJsonString(json)
    }
}
