/*
 * Reads and writes a DiscoverSubtileDto as a JSON object whose tiles list is required and whose
 * widget_id may be null or absent. fromJson gathers both fields while scanning the keys, then
 * validates tiles again after the object closes. An explicit null fails at once, and an absent key
 * fails at the end. toJson writes tiles, then widget_id.
 */
package com.melmetro.network.dto.discover

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DiscoverSubtileDtoJsonAdapter(moshi: Moshi) : JsonAdapter<DiscoverSubtileDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tiles", "widget_id")

    private val listOfDiscoverTileDtoAdapter: JsonAdapter<List<DiscoverTileDto>> = moshi.adapter(Types.newParameterizedType(List::class.java, DiscoverTileDto::class.java), emptySet(), "tiles")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "widgetId")

    public override fun toString(): String {
        val sb = StringBuilder(40)
        sb.append("GeneratedJsonAdapter(").append("DiscoverSubtileDto").append(')')
        return sb.toString()
    }

    override fun fromJson(reader: JsonReader): DiscoverSubtileDto {
        reader.beginObject()
        var tiles: List<DiscoverTileDto>? = null
        var widgetId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    tiles = listOfDiscoverTileDtoAdapter.fromJson(reader)
                    // A JSON "tiles": null fails here straight away, with "tiles" given as both
                    // the property name and the JSON key.
                    if (tiles == null) {
                        throw Util.unexpectedNull("tiles", "tiles", reader)
                    }
                }

                1 -> {
                    // A null or missing widget_id leaves widgetId null, which the data class
                    // allows.
                    widgetId = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        when {
            // Reached only when no tiles key was read, so {"widget_id":"a"} fails here, while
            // {"tiles":[]} succeeds with widgetId null.
            tiles == null -> throw Util.missingProperty("tiles", "tiles", reader)
            else -> return DiscoverSubtileDto(
                    tiles = tiles,
                    widgetId = widgetId
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DiscoverSubtileDto?) {
        // As with the response adapter, null input throws unless the adapter is wrapped with
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tiles")
        listOfDiscoverTileDtoAdapter.toJson(writer, value_.tiles)
        writer.name("widget_id")
        nullableStringAdapter.toJson(writer, value_.widgetId)
        writer.endObject()
    }
}
