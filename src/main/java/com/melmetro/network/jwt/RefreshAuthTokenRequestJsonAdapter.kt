/*
 * Converts RefreshAuthTokenRequest to and from a JSON object with one required "refresh_token"
 * string field, handing the string itself to an adapter obtained from Moshi. Reading walks the
 * object's names, ignores unknown ones, and fails if the field is null or absent; writing always
 * emits the field.
 */
package com.melmetro.network.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class RefreshAuthTokenRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RefreshAuthTokenRequest>() {
    /**
     * Index 0 in selectName results corresponds to "refresh_token"; any unmatched name yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("refresh_token")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "refreshToken"
    )

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("RefreshAuthTokenRequest")
                .append(')')
        }

    override fun fromJson(reader: JsonReader): RefreshAuthTokenRequest {
        var refreshToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped with their values, so extra fields such as {"x":1}
                    // don't break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    refreshToken = stringAdapter.fromJson(reader)
                    if (refreshToken == null) {
                        throw Util.unexpectedNull(
                            "refreshToken", "refresh_token", reader
                        )
                    }
                }
            }
        }
        reader.endObject()
        // Reached when the object had no "refresh_token" key at all, e.g. {}.
        if (refreshToken == null) {
            throw Util.missingProperty("refreshToken", "refresh_token", reader)
        }
        return RefreshAuthTokenRequest(
            refreshToken = refreshToken
        )
    }

    override fun toJson(writer: JsonWriter, value_: RefreshAuthTokenRequest?) {
        // Nulls are rejected here rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("refresh_token")
        stringAdapter.toJson(writer, value_.refreshToken)
        writer.endObject()
    }
}
