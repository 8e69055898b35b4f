/*
 * Reads and writes FirstUsePopularStoreDetailDto as a JSON object without reflection. fromJson
 * makes one pass over the object's keys, matches each against the options table by index, and
 * holds each value in a nullable local. It builds the DTO only after endObject, so all three keys
 * must be present by then. toJson writes the same three keys in a fixed order and uses the same
 * delegate adapters.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FirstUsePopularStoreDetailDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FirstUsePopularStoreDetailDto>() {
    /**
     * The position of each key here is the index that selectName returns: chain_id is 0,
     * display_name 1 and image_url 2. If you reorder this list, reorder the when branches in
     * fromJson with it, or values land in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("chain_id", "display_name",
        "image_url")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
        "chainId")
    /**
     * One String adapter serves both display_name and image_url.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "displayName")

    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("FirstUsePopularStoreDetailDto").append(')')
        }

    override fun fromJson(reader: JsonReader): FirstUsePopularStoreDetailDto {
        var chainId: Long? = null
        var displayName: String? = null
        var imageUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An explicit JSON null for any known key throws at once through unexpectedNull,
            // before later keys are read.
            when (reader.selectName(options)) {
                0 -> chainId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chainId", "chain_id",
                    reader)
                1 -> displayName = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("displayName", "display_name", reader)
                2 -> imageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageUrl", "image_url",
                    reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value leaves the reader on the next key, so
                    // extra fields from the server are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null here, and missingProperty throws. If a
        // key appears twice, the later value overwrites the earlier one.
        return FirstUsePopularStoreDetailDto(
            chainId = chainId ?: throw Util.missingProperty("chainId", "chain_id", reader),
            displayName = displayName ?: throw Util.missingProperty("displayName", "display_name", reader),
            imageUrl = imageUrl ?: throw Util.missingProperty("imageUrl", "image_url", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FirstUsePopularStoreDetailDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chain_id")
        longAdapter.toJson(writer, value_.chainId)
        writer.name("display_name")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("image_url")
        stringAdapter.toJson(writer, value_.imageUrl)
        writer.endObject()
    }
}
