package com.belritra.datacapture.barcode.internal.sdk.data

import com.belritra.datacapture.barcode.data.CompositeType
import com.belritra.datacapture.barcode.data.Symbology
import org.json.JSONArray
import org.json.JSONObject
import java.util.EnumSet

/**
 * Stand-in for the capture engine's native composite type description (the engine is a native
 * library that is not available here): composite types and the symbologies that carry them. The
 * stand-in engine decodes no composite codes, so its descriptions name no symbologies.
 */
class NativeCompositeTypeDescription private constructor(
    val typesBits: EnumSet<CompositeType>,
    val symbologies: Set<Symbology>,
) {
    fun toJson(): String = JSONObject()
        .put("types", JSONArray(typesBits.map { it.name }))
        .put("symbologies", JSONArray(symbologies.map { it.name }))
        .toString()

    companion object {
        @JvmStatic
        fun create(types: EnumSet<CompositeType>): NativeCompositeTypeDescription =
            NativeCompositeTypeDescription(EnumSet.copyOf(types), emptySet())

        @JvmStatic
        fun all(): List<NativeCompositeTypeDescription> =
            CompositeType.values().map { create(EnumSet.of(it)) }
    }
}
