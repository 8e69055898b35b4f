/*
 * Converts FirstUseGiftCardPickerDetailDto to and from JSON, sharing one String adapter across all
 * three required fields. fromJson reads keys in any order and ignores unknown ones. Only after the
 * object closes does it check that each field arrived, so there are no defaults, no bitmask and no
 * reflective constructor. toJson writes all three keys in a fixed order.
 */
package com.melmetro.network.dto.splashscreen

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class FirstUseGiftCardPickerDetailDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FirstUseGiftCardPickerDetailDto>() {
    /**
     * selectName returns 0, 1 or 2 for reward_id, display_name and image_url in this order,
     * matching the when branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "reward_id",
            "display_name",
            "image_url",
        )

    /**
     * One adapter serves every field because all three are non-null Strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "rewardId",
        )

    override fun toString(): String =
        buildString(53) {
            append("GeneratedJsonAdapter(")
            append("FirstUseGiftCardPickerDetailDto")
            append(')')
        }

    override fun fromJson(reader: JsonReader): FirstUseGiftCardPickerDetailDto {
        // These start as null so the checks after endObject can tell which keys never appeared; a
        // repeated key overwrites the earlier value.
        var rewardId: String? = null
        var displayName: String? = null
        var imageUrl: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    rewardId = stringAdapter.fromJson(reader)
                    // A key present with a JSON null fails here with unexpectedNull, which is a
                    // separate error from the missingProperty thrown later for an absent key.
                    if (rewardId == null) {
                        throw unexpectedNull("rewardId", "reward_id", reader)
                    }
                }

                1 -> {
                    displayName = stringAdapter.fromJson(reader)
                    if (displayName == null) {
                        throw unexpectedNull(
                            "displayName",
                            "display_name",
                            reader,
                        )
                    }
                }

                2 -> {
                    imageUrl = stringAdapter.fromJson(reader)
                    if (imageUrl == null) {
                        throw unexpectedNull(
                            "imageUrl",
                            "image_url",
                            reader,
                        )
                    }
                }

                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields in the payload
                    // are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: an object holding only reward_id and display_name gets through the loop but
        // throws missingProperty for imageUrl here; the checks run in declaration order, so only
        // the first absent field is reported.
        if (rewardId == null) {
            throw missingProperty("rewardId", "reward_id", reader)
        }
        if (displayName == null) {
            throw missingProperty("displayName", "display_name", reader)
        }
        if (imageUrl == null) {
            throw missingProperty("imageUrl", "image_url", reader)
        }

        return FirstUseGiftCardPickerDetailDto(
            rewardId = rewardId,
            displayName = displayName,
            imageUrl = imageUrl,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value_: FirstUseGiftCardPickerDetailDto?,
    ) {
        // A null DTO throws rather than writing a JSON null; nullSafe() is the way to allow nulls.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }

        writer.beginObject()

        writer.name("reward_id")
        stringAdapter.toJson(writer, value_.rewardId)

        writer.name("display_name")
        stringAdapter.toJson(writer, value_.displayName)

        writer.name("image_url")
        stringAdapter.toJson(writer, value_.imageUrl)

        writer.endObject()
    }
}
