package com.belritra.datacapture.barcode.internal.module.serialization

import com.belritra.datacapture.barcode.data.CompositeType
import com.belritra.datacapture.core.internal.module.serialization.EnumNames
import org.json.JSONArray
import java.util.EnumSet

/**
 * Stand-in for the capture engine's native serializer of the barcode module's enums (the engine is a
 * native library that is not available here). A set of composite types is a JSON array of names.
 */
object NativeBarcodeEnumSerializer {
    @JvmStatic
    fun compositeTypeToString(types: EnumSet<CompositeType>): String =
        JSONArray(types.map { EnumNames.toJsonName(it) }).toString()
}
