/*
 * Converts between JSON objects with snake_case keys and PhysicalStoreListingDto using Moshi's
 * streaming reader and writer. The constructor asks Moshi for one delegate adapter per value type
 * and nullability, and both directions route each property through the matching delegate. fromJson
 * gathers values into locals keyed by the index selectName returns, and builds the DTO only after
 * the object closes, so key order in the input does not matter. toJson writes the fifteen keys in
 * one fixed order, handing nullable properties to their delegates unchanged.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PhysicalStoreListingDtoJsonAdapter(moshi: Moshi) : JsonAdapter<PhysicalStoreListingDto>() {

    /**
     * The position of each name here is the index selectName returns in fromJson, so inserting or
     * reordering a name shifts every when branch after it, and the branches must be renumbered to
     * match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "location_id",
            "chain_id",
            "chain_image_url",
            "chain_name",
            "has_walkin_bonus",
            "linked_card_price_highlight",
            "latitude",
            "longitude",
            "purchase_kick_amount_text",
            "receipt_kick_amount_text",
            "scan_kick_amount",
            "walkin_kick_amount",
            "countdown_bonus_walkin_kicks",
            "bonus_walkin_kicks_available",
            "countdown_bonus_scan_multiplier",
        )

    /**
     * Each delegate is shared by every property of its type, so the property name given here names
     * only one of them; for example, longAdapter also reads and writes chain_id.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "locationId")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "chainImageUrl")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "hasWalkinBonus")

    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "latitude")

    /**
     * Built from the same String class as stringAdapter; only the declared nullable type differs,
     * which lets purchase_kick_amount_text keep a null result instead of failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "purchaseKickAmountText")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "scanKickAmount")

    /**
     * javaObjectType asks for the boxed Integer type, so this delegate can carry null, unlike
     * intAdapter, which uses the primitive class.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "countdownBonusWalkinKicks")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "bonusWalkinKicksAvailable")

    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "countdownBonusScanMultiplier")

    override fun toString(): String =
        StringBuilder(45).append("GeneratedJsonAdapter(").append("PhysicalStoreListingDto")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): PhysicalStoreListingDto {
        reader.beginObject()
        // Every local starts as null, so after the loop a null required value means its key never
        // appeared in the object.
        var locationId: Long? = null
        var chainId: Long? = null
        var chainImageUrl: String? = null
        var chainName: String? = null
        var hasWalkinBonus: Boolean? = null
        var linkedCardPriceHighlight: Boolean? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var purchaseKickAmountText: String? = null
        var receiptKickAmountText: String? = null
        var scanKickAmount: Int? = null
        var walkinKickAmount: Int? = null
        var countdownBonusWalkinKicks: Int? = null
        var bonusWalkinKicksAvailable: Boolean? = null
        var countdownBonusScanMultiplier: Float? = null
        // A key that appears twice is read twice, and the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unknown property: skip its name and value
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A required key that is present with a JSON null fails at once with
                // unexpectedNull, naming both the Kotlin and the JSON name. For example,
                // "location_id": null fails here, while an absent location_id fails only after
                // endObject.
                0 -> locationId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("locationId", "location_id", reader)
                1 -> chainId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chainId", "chain_id", reader)
                2 -> chainImageUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chainImageUrl", "chain_image_url", reader)
                3 -> chainName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chainName", "chain_name", reader)
                4 -> hasWalkinBonus = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasWalkinBonus", "has_walkin_bonus", reader)
                5 -> linkedCardPriceHighlight = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("linkedCardPriceHighlight", "linked_card_price_highlight", reader)
                6 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "latitude", reader)
                7 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "longitude", reader)
                // Optional: an explicit null and an absent key both leave this as null in the
                // result.
                8 -> purchaseKickAmountText = nullableStringAdapter.fromJson(reader)
                // Required and non-null, unlike the optional purchase_kick_amount_text read just
                // above.
                9 -> receiptKickAmountText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("receiptKickAmountText", "receipt_kick_amount_text", reader)
                10 -> scanKickAmount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("scanKickAmount", "scan_kick_amount", reader)
                11 -> walkinKickAmount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("walkinKickAmount", "walkin_kick_amount", reader)
                12 -> countdownBonusWalkinKicks = nullableIntAdapter.fromJson(reader)
                13 -> bonusWalkinKicksAvailable = nullableBooleanAdapter.fromJson(reader)
                14 -> countdownBonusScanMultiplier = nullableFloatAdapter.fromJson(reader)
            }
        }
        // Consumes the closing brace before any required-key check, so the object is fully read
        // even when construction then throws.
        reader.endObject()
        // Required values are checked in argument order, so when several keys are missing, only
        // the first one in this order is reported by missingProperty.
        return PhysicalStoreListingDto(
            locationId = locationId ?: throw Util.missingProperty("locationId", "location_id", reader),
            chainId = chainId ?: throw Util.missingProperty("chainId", "chain_id", reader),
            chainImageUrl = chainImageUrl ?: throw Util.missingProperty("chainImageUrl", "chain_image_url", reader),
            chainName = chainName ?: throw Util.missingProperty("chainName", "chain_name", reader),
            hasWalkinBonus = hasWalkinBonus ?: throw Util.missingProperty("hasWalkinBonus", "has_walkin_bonus", reader),
            linkedCardPriceHighlight = linkedCardPriceHighlight ?: throw Util.missingProperty("linkedCardPriceHighlight", "linked_card_price_highlight", reader),
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            purchaseKickAmountText = purchaseKickAmountText,
            receiptKickAmountText = receiptKickAmountText ?: throw Util.missingProperty("receiptKickAmountText", "receipt_kick_amount_text", reader),
            scanKickAmount = scanKickAmount ?: throw Util.missingProperty("scanKickAmount", "scan_kick_amount", reader),
            walkinKickAmount = walkinKickAmount ?: throw Util.missingProperty("walkinKickAmount", "walkin_kick_amount", reader),
            countdownBonusWalkinKicks = countdownBonusWalkinKicks,
            bonusWalkinKicksAvailable = bonusWalkinKicksAvailable,
            countdownBonusScanMultiplier = countdownBonusScanMultiplier,
        )
    }

    /**
     * Rejects a null DTO outright; writing a null needs this adapter wrapped with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: PhysicalStoreListingDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // Each name written here must equal its string in options, or fromJson would skip that key
        // on a round trip and fail with missingProperty for required ones.
        writer.name("location_id")
        longAdapter.toJson(writer, value_.locationId)
        writer.name("chain_id")
        longAdapter.toJson(writer, value_.chainId)
        writer.name("chain_image_url")
        stringAdapter.toJson(writer, value_.chainImageUrl)
        writer.name("chain_name")
        stringAdapter.toJson(writer, value_.chainName)
        writer.name("has_walkin_bonus")
        booleanAdapter.toJson(writer, value_.hasWalkinBonus)
        writer.name("linked_card_price_highlight")
        booleanAdapter.toJson(writer, value_.linkedCardPriceHighlight)
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("purchase_kick_amount_text")
        // Nullable properties go to their delegates as they are; whether a null appears in the
        // output is left to the writer.
        nullableStringAdapter.toJson(writer, value_.purchaseKickAmountText)
        writer.name("receipt_kick_amount_text")
        stringAdapter.toJson(writer, value_.receiptKickAmountText)
        writer.name("scan_kick_amount")
        intAdapter.toJson(writer, value_.scanKickAmount)
        writer.name("walkin_kick_amount")
        intAdapter.toJson(writer, value_.walkinKickAmount)
        writer.name("countdown_bonus_walkin_kicks")
        nullableIntAdapter.toJson(writer, value_.countdownBonusWalkinKicks)
        writer.name("bonus_walkin_kicks_available")
        nullableBooleanAdapter.toJson(writer, value_.bonusWalkinKicksAvailable)
        writer.name("countdown_bonus_scan_multiplier")
        nullableFloatAdapter.toJson(writer, value_.countdownBonusScanMultiplier)
        writer.endObject()
    }
}
