/*
 * Serializes one composite type by wrapping it in a single-element EnumSet, because the native
 * serializer takes a set.
 */
package com.belritra.datacapture.barcode.data

import com.belritra.datacapture.barcode.internal.module.serialization.NativeBarcodeEnumSerializer
import java.util.EnumSet

internal fun CompositeType.toJsonString(): String {
    return NativeBarcodeEnumSerializer.compositeTypeToString(
        EnumSet.of(this)
    )
}
