/*
 * Converts AdInfo to and from a JSON object with required string fields "id" and "type", reusing
 * one Moshi String adapter for both. fromJson accepts the keys in any order and skips unknown
 * ones, then checks that both were seen; toJson writes id then type and throws on a null AdInfo.
 */
package com.melmetro.models.discover

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AdInfo>() {
    /**
     * selectName returns an index into this list: 0 for "id", 1 for "type", or -1 for any other
     * name, which the loop skips along with its value.
     */
    private val options = JsonReader.Options.of("id", "type")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    override fun fromJson(reader: JsonReader): AdInfo {
        var id: String? = null
        var type: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys fail here with missingProperty, so {"id":"x"} throws for type; an explicit
        // JSON null has already failed inside the loop.
        return AdInfo(
                id ?: throw Util.missingProperty("id", "id", reader),
                type ?: throw Util.missingProperty("type", "type", reader))
    }


    override fun toJson(
        writer: JsonWriter,
        value_: AdInfo?
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(")
        append("AdInfo")
        append(')')
    }
}
