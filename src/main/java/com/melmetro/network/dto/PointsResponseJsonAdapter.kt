/*
 * Converts between the points JSON object and PointsResponse, in which all three coin fields are
 * optional. Nothing here throws for an absent or null key: both leave the property null. toJson
 * writes all three names in a fixed order. Whether a null value then appears as JSON null or is
 * dropped depends on the writer's serializeNulls setting.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PointsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PointsResponse>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("coins_delta_type", "coins_balance", "coins_delta")

    /**
     * Int::class.javaObjectType requests the boxed Integer adapter, which returns null for a JSON
     * null where the primitive int adapter would fail. All three fields share this adapter.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "coinsDeltaType")

    /**
     * 36 is the length of GeneratedJsonAdapter(PointsResponse): 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("PointsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PointsResponse {
        var coinsDeltaType: Int? = null
        var coinsBalance: Int? = null
        var coinsDelta: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // There is no null check here. For example, {"coins_delta": null} gives coinsDelta
                // = null, exactly as omitting the key does, and a repeated key overwrites the
                // earlier value.
                0 -> coinsDeltaType = nullableIntAdapter.fromJson(reader)
                1 -> coinsBalance = nullableIntAdapter.fromJson(reader)
                2 -> coinsDelta = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Keys that never appeared keep their initial null, so {} yields PointsResponse(null,
        // null, null).
        return PointsResponse(
            coinsDeltaType = coinsDeltaType,
            coinsBalance = coinsBalance,
            coinsDelta = coinsDelta,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: PointsResponse?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("coins_delta_type")
        nullableIntAdapter.toJson(writer, value_.coinsDeltaType)
        writer.name("coins_balance")
        nullableIntAdapter.toJson(writer, value_.coinsBalance)
        writer.name("coins_delta")
        nullableIntAdapter.toJson(writer, value_.coinsDelta)
        writer.endObject()
    }

}
