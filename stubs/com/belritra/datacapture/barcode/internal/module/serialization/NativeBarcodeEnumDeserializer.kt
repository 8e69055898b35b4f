package com.belritra.datacapture.barcode.internal.module.serialization

import com.belritra.datacapture.barcode.data.CompositeType
import com.belritra.datacapture.core.internal.module.serialization.EnumNames
import org.json.JSONArray
import java.util.EnumSet

/**
 * Stand-in for the capture engine's native deserializer of the barcode module's enums (the engine is
 * a native library that is not available here). Reads a JSON array of composite type names, or one name.
 */
object NativeBarcodeEnumDeserializer {
    @JvmStatic
    fun compositeTypeFromJsonString(json: String): EnumSet<CompositeType> {
        val result = EnumSet.noneOf(CompositeType::class.java)
        val text = json.trim()
        if (text.startsWith("[")) {
            val array = JSONArray(text)
            for (i in 0 until array.length()) result.add(EnumNames.fromJsonName(array.getString(i), CompositeType.values()))
        } else {
            result.add(EnumNames.fromJsonName(text, CompositeType.values()))
        }
        return result
    }
}
