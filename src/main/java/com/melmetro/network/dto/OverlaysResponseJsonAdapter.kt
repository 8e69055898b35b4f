/*
 * Reads and writes the JSON object that holds an overlays array, turning it into an
 * OverlaysResponse and back. Moshi's list adapter reads each element with whatever adapter Moshi
 * resolves for Overlay, so one bad element fails the whole response. The overlays key is required
 * and may not be null.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OverlaysResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OverlaysResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("overlays")

    /**
     * Types.newParameterizedType builds List<Overlay> as a runtime type, because List::class.java
     * alone loses the element type.
     */
    private val listOfOverlayAdapter: JsonAdapter<List<Overlay>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Overlay::class.java), emptySet(), "overlays")

    /**
     * 38 is the length of GeneratedJsonAdapter(OverlaysResponse): 21 + 16 + 1.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("OverlaysResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): OverlaysResponse {
        var overlays: List<Overlay>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Any key other than overlays is skipped with its value.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> overlays = listOfOverlayAdapter.fromJson(reader)
                    ?: throw com.squareup.moshi.internal.Util.unexpectedNull("overlays", "overlays", reader)
            }
        }
        reader.endObject()
        // An absent key throws missingProperty, while an empty array is accepted and gives an
        // empty list.
        return OverlaysResponse(
            overlays = overlays ?: throw com.squareup.moshi.internal.Util.missingProperty("overlays", "overlays", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: OverlaysResponse?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("overlays")
        listOfOverlayAdapter.toJson(writer, value_.overlays)
        writer.endObject()
    }

}
