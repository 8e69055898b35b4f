package com.melmetro.network.jwt

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reads and writes the single required "data" key; unknown keys are skipped.
 */
class CreateOrRefreshAuthTokenResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<CreateOrRefreshAuthTokenResponseDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("data")

    private val valueAdapter: JsonAdapter<CommonAuthTokenResponseDto> = moshi.adapter(CommonAuthTokenResponseDto::class.java, emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(CreateOrRefreshAuthTokenResponseDto)"

    override fun fromJson(reader: JsonReader): CreateOrRefreshAuthTokenResponseDto {
        var data: CommonAuthTokenResponseDto? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> data = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
            }
        }
        reader.endObject()
        return CreateOrRefreshAuthTokenResponseDto(
            data = data ?: throw Util.missingProperty("data", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateOrRefreshAuthTokenResponseDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        valueAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
