package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.module.serialization.NativeBarcodeEnumDeserializer

object CompositeTypeJsonParser {

    // The native deserializer yields a set; only its first entry is returned.
    @JvmStatic
    fun parseCompositeType(json: String): CompositeType {
        // first() throws NoSuchElementException when the deserializer returns an empty set.
        val set = NativeBarcodeEnumDeserializer.compositeTypeFromJsonString(json)
        return set.first()
    }
}
