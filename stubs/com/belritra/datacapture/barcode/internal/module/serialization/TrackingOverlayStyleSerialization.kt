package com.belritra.datacapture.barcode.internal.module.serialization

import com.belritra.datacapture.barcode.tracking.ui.overlay.BarcodeTrackingBasicOverlayStyle
import com.belritra.datacapture.core.internal.module.serialization.EnumNames

/** Part of the enum (de)serializer stand-ins: the tracking overlay style as its engine JSON name. */
fun NativeBarcodeEnumSerializer.barcodeTrackingBasicOverlayStyleToString(style: BarcodeTrackingBasicOverlayStyle): String =
    EnumNames.toJsonName(style)

fun NativeBarcodeEnumDeserializer.barcodeTrackingBasicOverlayStyleFromJsonString(json: String): BarcodeTrackingBasicOverlayStyle =
    EnumNames.fromJsonName(json, BarcodeTrackingBasicOverlayStyle.values())
