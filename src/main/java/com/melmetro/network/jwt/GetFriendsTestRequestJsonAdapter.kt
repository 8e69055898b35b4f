package com.melmetro.network.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetFriendsTestRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<GetFriendsTestRequest>() {
    /**
     * With no names, every field selects -1 and is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = buildString(43) {
            append("GeneratedJsonAdapter(").append("GetFriendsTestRequest")
                .append(')')
        }

    /**
     * Any object body is accepted; all fields are ignored and an empty request is returned.
     */
    override fun fromJson(reader: JsonReader): GetFriendsTestRequest {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetFriendsTestRequest(
        )
    }

    /**
     * Null is rejected; otherwise an empty object "{}" is always written.
     */
    override fun toJson(writer: JsonWriter, value_: GetFriendsTestRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }
}
