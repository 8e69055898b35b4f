/*
 * Adds toJson to BarcodeTrackingBasicOverlayStyle, producing its string form through the native
 * enum serializer. It is the counterpart of BarcodeTrackingBasicOverlayStyleDeserializer.fromJson.
 */
package com.belritra.datacapture.barcode.tracking.ui.overlay

import com.belritra.datacapture.barcode.internal.module.serialization.NativeBarcodeEnumSerializer
import com.belritra.datacapture.barcode.internal.module.serialization.barcodeTrackingBasicOverlayStyleToString

fun BarcodeTrackingBasicOverlayStyle.toJson(): String {
    return NativeBarcodeEnumSerializer.barcodeTrackingBasicOverlayStyleToString(this)
}
