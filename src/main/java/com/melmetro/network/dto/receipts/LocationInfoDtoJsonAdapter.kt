/*
 * Reads and writes LocationInfoDto as a JSON object with chain_name and chain_logo_url, both
 * handled by one String adapter. fromJson accepts the keys in any order, skips any other key, and
 * constructs the DTO after endObject. toJson emits both keys in that order and rejects a null
 * value.
 */
package com.melmetro.network.dto.receipts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class LocationInfoDtoJsonAdapter(moshi: Moshi) : JsonAdapter<LocationInfoDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("chain_name", "chain_logo_url")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "chainName")

    override fun toString(): String = "GeneratedJsonAdapter(LocationInfoDto)"

    override fun fromJson(reader: JsonReader): LocationInfoDto {
        reader.beginObject()
        var chainName: String? = null
        var chainLogoUrl: String? = null
        while (reader.hasNext()) {
            // Index 0 is chain_name and index 1 is chain_logo_url, following the order given to
            // Options.of.
            when (reader.selectName(options)) {
                0 -> chainName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chainName", "chain_name", reader)
                1 -> chainLogoUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chainLogoUrl", "chain_logo_url", reader)
                -1 -> {
                    // selectName leaves an unmatched name unread, so the name must be skipped
                    // before its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If either key is missing, this throws and names both the property and its JSON key,
        // while a JSON null has already thrown inside the loop.
        return LocationInfoDto(
            chainName = chainName ?: throw Util.missingProperty("chainName", "chain_name", reader),
            chainLogoUrl = chainLogoUrl ?: throw Util.missingProperty("chainLogoUrl", "chain_logo_url", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: LocationInfoDto?) {
        // Callers that need null output must use the nullSafe wrapper of this adapter.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("chain_name")
        stringAdapter.toJson(writer, value_.chainName)
        writer.name("chain_logo_url")
        stringAdapter.toJson(writer, value_.chainLogoUrl)
        writer.endObject()
    }
}
