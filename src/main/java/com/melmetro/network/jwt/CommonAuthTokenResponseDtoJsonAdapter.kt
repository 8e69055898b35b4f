package com.melmetro.network.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reads and writes the single required "tokens" key; unknown keys are skipped.
 */
class CommonAuthTokenResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CommonAuthTokenResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tokens")

    private val valueAdapter: JsonAdapter<AuthTokensDto> = moshi.adapter(AuthTokensDto::class.java, emptySet(), "tokens")

    override fun toString(): String = "GeneratedJsonAdapter(CommonAuthTokenResponseDto)"

    override fun fromJson(reader: JsonReader): CommonAuthTokenResponseDto {
        var tokens: AuthTokensDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> tokens = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tokens", "tokens", reader)
            }
        }
        reader.endObject()
        return CommonAuthTokenResponseDto(
            tokens = tokens ?: throw Util.missingProperty("tokens", "tokens", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CommonAuthTokenResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tokens")
        valueAdapter.toJson(writer, value_.tokens)
        writer.endObject()
    }
}
