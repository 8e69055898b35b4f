/*
 * Reads and writes EarnBonusKicksBannerDto as a JSON object without reflection. fromJson walks the
 * keys once and resolves each one to an index through the options table. It stores each of the six
 * values in a nullable local and builds the DTO only after the object is closed. Every field is
 * required: a JSON null throws during the loop, and an absent key throws when the DTO is built.
 * toJson emits the six keys in the same order as the options table. It uses the same String and
 * Int delegates, so a banner that is written can be read back.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EarnBonusKicksBannerDtoJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<EarnBonusKicksBannerDto>() {
    /**
     * selectName returns each key's position in this list, from friend_image_url at 0 to
     * description_text at 5. The when branches in fromJson depend on these exact indexes, so
     * adding or moving a key means updating both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("friend_image_url", "friend_name",
        "bonus_amount_type", "sk_link", "kick_amount", "description_text")
    /**
     * One String adapter is shared by the four text fields: friend_image_url, friend_name, sk_link
     * and description_text.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "friendImageUrl")
    /**
     * The Int adapter reads through nextInt. A fractional number, or one outside Int range, fails
     * parsing instead of being truncated.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "bonusAmountType")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("EarnBonusKicksBannerDto").append(')')
        }

    override fun fromJson(reader: JsonReader): EarnBonusKicksBannerDto {
        var friendImageUrl: String? = null
        var friendName: String? = null
        var bonusAmountType: Int? = null
        var skLink: String? = null
        var kickAmount: Int? = null
        var descriptionText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch throws as soon as it meets an explicit null, so the remaining keys are
            // never read.
            when (reader.selectName(options)) {
                0 -> friendImageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("friendImageUrl",
                    "friend_image_url", reader)
                1 -> friendName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("friendName",
                    "friend_name", reader)
                2 -> bonusAmountType = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bonusAmountType",
                    "bonus_amount_type", reader)
                3 -> skLink = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("skLink", "sk_link", reader)
                4 -> kickAmount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("kickAmount",
                    "kick_amount", reader)
                5 -> descriptionText = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("descriptionText", "description_text", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader aligned on the next
                    // key, so fields the server adds are ignored.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A local that is still null at this point means its key never appeared, and
        // missingProperty reports the JSON name. If a key was sent twice, the last value wins
        // because each branch simply overwrites.
        return EarnBonusKicksBannerDto(
            friendImageUrl = friendImageUrl ?: throw Util.missingProperty("friendImageUrl", "friend_image_url",
                reader),
            friendName = friendName ?: throw Util.missingProperty("friendName", "friend_name", reader),
            bonusAmountType = bonusAmountType ?: throw Util.missingProperty("bonusAmountType",
                "bonus_amount_type", reader),
            skLink = skLink ?: throw Util.missingProperty("skLink", "sk_link", reader),
            kickAmount = kickAmount ?: throw Util.missingProperty("kickAmount", "kick_amount", reader),
            descriptionText = descriptionText ?: throw Util.missingProperty("descriptionText",
                "description_text", reader)
        )
    }

    /**
     * Only a null DTO is rejected here. All of its fields are non-null, so each delegate always
     * receives a value.
     */
    override fun toJson(writer: JsonWriter, value_: EarnBonusKicksBannerDto?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options table. Reading does not depend on that
        // order, since it matches keys by name.
        writer.beginObject()
        writer.name("friend_image_url")
        stringAdapter.toJson(writer, value_.friendImageUrl)
        writer.name("friend_name")
        stringAdapter.toJson(writer, value_.friendName)
        writer.name("bonus_amount_type")
        intAdapter.toJson(writer, value_.bonusAmountType)
        writer.name("sk_link")
        stringAdapter.toJson(writer, value_.skLink)
        writer.name("kick_amount")
        intAdapter.toJson(writer, value_.kickAmount)
        writer.name("description_text")
        stringAdapter.toJson(writer, value_.descriptionText)
        writer.endObject()
    }
}
