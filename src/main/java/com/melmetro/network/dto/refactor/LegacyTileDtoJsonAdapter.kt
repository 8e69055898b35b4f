/*
 * Reads and writes LegacyTileDto as a flat JSON object with snake_case keys, using Moshi. Reading
 * walks the object once and matches each key by index against a fixed table of names. It stores
 * each decoded value in a local variable, then builds the DTO in one constructor call after the
 * object closes. Only "type" is required; every other key may be absent or null and is then left
 * null. Writing emits every key in the same table order, handing each value to one of a small set
 * of per-type adapters that are created once in the constructor.
 */
package com.melmetro.network.dto.refactor

import com.melmetro.network.dto.storelist.MCommerceAffiliateDisplayConfigurationDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi supplies the per-type adapters once at construction; all parsing state lives in fromJson's
 * locals, so the adapter keeps nothing between calls.
 */
class LegacyTileDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LegacyTileDto>() {
    /**
     * A name's position in this list is the index selectName returns, and fromJson's branches are
     * numbered to match. Adding, removing or reordering a name means renumbering those branches
     * too: "chain_id" sits at position 2 and lands in branch 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "type",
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
            "online_store_click_kick_today_completed",
            "online_store_award_background_color_rgb",
            "online_store_click_kick_completed",
            "online_store_purchase_kick_amount_text",
            "online_store_enable_price_highlight",
            "online_store_web_url",
            "online_store_merchant_id",
            "online_store_strike_price",
            "online_store_total_available_online_offer_kicks",
            "mcommerce_affiliate_display_configuration",
            "priority",
            "main_image_url",
            "sk_link",
            "promo_unit_id",
            "friend_image_url",
            "friend_name",
            "bonus_amount_type",
            "kick_amount",
            "description_text"
    )

    /**
     * Only "type" uses the primitive Int class rather than the boxed one; the string argument is
     * the Kotlin property the adapter serves.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
            Int::class.java,
            emptySet(), "type"
    )

    /**
     * The boxed Long class lets this adapter yield null; it is shared by locationId, chainId and
     * promoUnitId.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(
            Long::class.javaObjectType,
            emptySet(), "locationId"
    )

    /**
     * One String adapter serves every text field, from chainImageUrl through descriptionText.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java,
            emptySet(), "chainImageUrl"
    )

    /**
     * Serves the six Boolean flags, reading each as boxed so a JSON null stays null.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(), "hasWalkinBonus"
    )

    /**
     * Used only for latitude and longitude.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
            Double::class.javaObjectType,
            emptySet(), "latitude"
    )

    /**
     * Serves the six optional Int fields; the required type goes through intAdapter instead.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
            Int::class.javaObjectType,
            emptySet(), "scanKickAmount"
    )

    /**
     * countdownBonusScanMultiplier is the only Float field.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(
            Float::class.javaObjectType,
            emptySet(), "countdownBonusScanMultiplier"
    )

    /**
     * Reads and writes the one nested object in a tile as a whole, through whatever adapter Moshi
     * resolves for the configuration class.
     */
    private val nullableMCommerceAffiliateDisplayConfigurationDtoAdapter:
            JsonAdapter<MCommerceAffiliateDisplayConfigurationDto?> =
            moshi.adapter(
            MCommerceAffiliateDisplayConfigurationDto::class.java,
            emptySet(), "mCommerceAffiliateDisplayConfigurationDto"
    )

    override fun toString(): String {
        // The capacity of 35 matches the output length exactly: 21 characters for
        // "GeneratedJsonAdapter(", 13 for "LegacyTileDto" and 1 for the closing parenthesis.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("LegacyTileDto").append(')')
        }
    }

    /**
     * Each key is decoded as soon as it is met. A key that repeats overwrites the earlier value,
     * so the last one wins, and a key that never appears leaves its local at null.
     */
    override fun fromJson(reader: JsonReader): LegacyTileDto {
        // All locals start null, so after the loop a null type means the key was missing, and
        // every other null passes straight into the DTO.
        var type: Int? = null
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
        var onlineStoreClickKickTodayCompleted: Boolean? = null
        var onlineStoreAwardBackgroundColorRgb: String? = null
        var onlineStoreClickKickCompleted: Boolean? = null
        var onlineStorePurchaseKickAmountText: String? = null
        var onlineStoreEnablePriceHighlight: Boolean? = null
        var onlineStoreWebUrl: String? = null
        var onlineStoreMerchantId: String? = null
        var onlineStoreStrikePrice: String? = null
        var onlineStoreTotalAvailableOnlineOfferKicks: Int? = null
        var mCommerceAffiliateDisplayConfigurationDto:
                MCommerceAffiliateDisplayConfigurationDto? = null
        var priority: String? = null
        var mainImageUrl: String? = null
        var skLink: String? = null
        var promoUnitId: Long? = null
        var friendImageUrl: String? = null
        var friendName: String? = null
        var bonusAmountType: Int? = null
        var kickAmount: Int? = null
        var descriptionText: String? = null
        // The input must be a JSON object; the reader fails on an array or primitive before any
        // field is read.
        reader.beginObject()
        // The loop runs until the closing brace, so the order of keys in the input does not
        // matter.
        while (reader.hasNext()) {
            // selectName returns the option index of the current name, or -1 when the name is not
            // in the table.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the unknown name and its value must be consumed; otherwise the next
                    // selectName would land on the leftover value instead of a name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = intAdapter.fromJson(reader)
                    // An explicit JSON null for "type" fails here at once with an error naming the
                    // property, without waiting for the end of the object.
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                }
                // From here on, each branch stores an explicit JSON null as-is, which gives the
                // same result as leaving the key out.
                1 -> locationId = nullableLongAdapter.fromJson(reader)
                2 -> chainId = nullableLongAdapter.fromJson(reader)
                3 -> chainImageUrl = nullableStringAdapter.fromJson(reader)
                4 -> chainName = nullableStringAdapter.fromJson(reader)
                5 -> hasWalkinBonus = nullableBooleanAdapter.fromJson(reader)
                6 -> linkedCardPriceHighlight = nullableBooleanAdapter.fromJson(reader)
                7 -> latitude = nullableDoubleAdapter.fromJson(reader)
                8 -> longitude = nullableDoubleAdapter.fromJson(reader)
                9 -> purchaseKickAmountText = nullableStringAdapter.fromJson(reader)
                10 -> receiptKickAmountText = nullableStringAdapter.fromJson(reader)
                11 -> scanKickAmount = nullableIntAdapter.fromJson(reader)
                12 -> walkinKickAmount = nullableIntAdapter.fromJson(reader)
                13 -> countdownBonusWalkinKicks = nullableIntAdapter.fromJson(reader)
                14 -> bonusWalkinKicksAvailable = nullableBooleanAdapter.fromJson(reader)
                15 -> countdownBonusScanMultiplier = nullableFloatAdapter.fromJson(reader)
                16 -> onlineStoreClickKickTodayCompleted = nullableBooleanAdapter.fromJson(reader)
                17 -> onlineStoreAwardBackgroundColorRgb = nullableStringAdapter.fromJson(reader)
                18 -> onlineStoreClickKickCompleted = nullableBooleanAdapter.fromJson(reader)
                19 -> onlineStorePurchaseKickAmountText = nullableStringAdapter.fromJson(reader)
                20 -> onlineStoreEnablePriceHighlight = nullableBooleanAdapter.fromJson(reader)
                21 -> onlineStoreWebUrl = nullableStringAdapter.fromJson(reader)
                22 -> onlineStoreMerchantId = nullableStringAdapter.fromJson(reader)
                23 -> onlineStoreStrikePrice = nullableStringAdapter.fromJson(reader)
                24 -> onlineStoreTotalAvailableOnlineOfferKicks = nullableIntAdapter.fromJson(reader)
                // The nested adapter parses the whole configuration object and leaves the reader
                // past its closing brace.
                25 -> mCommerceAffiliateDisplayConfigurationDto =
                        nullableMCommerceAffiliateDisplayConfigurationDtoAdapter.fromJson(reader)
                26 -> priority = nullableStringAdapter.fromJson(reader)
                27 -> mainImageUrl = nullableStringAdapter.fromJson(reader)
                28 -> skLink = nullableStringAdapter.fromJson(reader)
                29 -> promoUnitId = nullableLongAdapter.fromJson(reader)
                30 -> friendImageUrl = nullableStringAdapter.fromJson(reader)
                31 -> friendName = nullableStringAdapter.fromJson(reader)
                32 -> bonusAmountType = nullableIntAdapter.fromJson(reader)
                33 -> kickAmount = nullableIntAdapter.fromJson(reader)
                34 -> descriptionText = nullableStringAdapter.fromJson(reader)
            }
        }
        // This consumes the closing brace; it has to come after the loop, since hasNext turns
        // false only at that brace.
        reader.endObject()
        // This is reached only when "type" never appeared, since an explicit null already threw in
        // branch 0. {"chain_id":5} fails here, while {"type":2} yields a tile whose other fields
        // are all null.
        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        // Named arguments tie each local to its property, so unlike the positional conversions,
        // argument order here cannot mix up same-typed fields.
        return LegacyTileDto(
            type = type,
            locationId = locationId,
            chainId = chainId,
            chainImageUrl = chainImageUrl,
            chainName = chainName,
            hasWalkinBonus = hasWalkinBonus,
            linkedCardPriceHighlight = linkedCardPriceHighlight,
            latitude = latitude,
            longitude = longitude,
            purchaseKickAmountText = purchaseKickAmountText,
            receiptKickAmountText = receiptKickAmountText,
            scanKickAmount = scanKickAmount,
            walkinKickAmount = walkinKickAmount,
            countdownBonusWalkinKicks = countdownBonusWalkinKicks,
            bonusWalkinKicksAvailable = bonusWalkinKicksAvailable,
            countdownBonusScanMultiplier = countdownBonusScanMultiplier,
            onlineStoreClickKickTodayCompleted = onlineStoreClickKickTodayCompleted,
            onlineStoreAwardBackgroundColorRgb = onlineStoreAwardBackgroundColorRgb,
            onlineStoreClickKickCompleted = onlineStoreClickKickCompleted,
            onlineStorePurchaseKickAmountText = onlineStorePurchaseKickAmountText,
            onlineStoreEnablePriceHighlight = onlineStoreEnablePriceHighlight,
            onlineStoreWebUrl = onlineStoreWebUrl,
            onlineStoreMerchantId = onlineStoreMerchantId,
            onlineStoreStrikePrice = onlineStoreStrikePrice,
            onlineStoreTotalAvailableOnlineOfferKicks = onlineStoreTotalAvailableOnlineOfferKicks,
            mCommerceAffiliateDisplayConfigurationDto = mCommerceAffiliateDisplayConfigurationDto,
            priority = priority,
            mainImageUrl = mainImageUrl,
            skLink = skLink,
            promoUnitId = promoUnitId,
            friendImageUrl = friendImageUrl,
            friendName = friendName,
            bonusAmountType = bonusAmountType,
            kickAmount = kickAmount,
            descriptionText = descriptionText
        )
    }

    /**
     * Writes an object with all 35 keys in option-table order, whichever values are set, so the
     * output keys match those fromJson expects.
     */
    override fun toJson(writer: JsonWriter, value_: LegacyTileDto?) {
        // Only a non-null tile can be written; a caller that may hold null has to wrap the adapter
        // with nullSafe, which writes a JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Each name call must be followed by exactly one value written through an adapter, keeping
        // the name and value paired.
        writer.name("type")
        // type is a non-null Int, so it is always written as a number.
        intAdapter.toJson(writer, value_.type)
        writer.name("location_id")
        // A null property goes to its nullable adapter like any other value, so whether its key
        // appears then depends on the writer's own null setting.
        nullableLongAdapter.toJson(writer, value_.locationId)
        writer.name("chain_id")
        nullableLongAdapter.toJson(writer, value_.chainId)
        writer.name("chain_image_url")
        nullableStringAdapter.toJson(writer, value_.chainImageUrl)
        writer.name("chain_name")
        nullableStringAdapter.toJson(writer, value_.chainName)
        writer.name("has_walkin_bonus")
        nullableBooleanAdapter.toJson(writer, value_.hasWalkinBonus)
        writer.name("linked_card_price_highlight")
        nullableBooleanAdapter.toJson(writer, value_.linkedCardPriceHighlight)
        writer.name("latitude")
        nullableDoubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        nullableDoubleAdapter.toJson(writer, value_.longitude)
        writer.name("purchase_kick_amount_text")
        nullableStringAdapter.toJson(writer, value_.purchaseKickAmountText)
        writer.name("receipt_kick_amount_text")
        nullableStringAdapter.toJson(writer, value_.receiptKickAmountText)
        writer.name("scan_kick_amount")
        nullableIntAdapter.toJson(writer, value_.scanKickAmount)
        writer.name("walkin_kick_amount")
        nullableIntAdapter.toJson(writer, value_.walkinKickAmount)
        writer.name("countdown_bonus_walkin_kicks")
        nullableIntAdapter.toJson(writer, value_.countdownBonusWalkinKicks)
        writer.name("bonus_walkin_kicks_available")
        nullableBooleanAdapter.toJson(writer, value_.bonusWalkinKicksAvailable)
        writer.name("countdown_bonus_scan_multiplier")
        // Written through the Float adapter, matching how fromJson reads it back.
        nullableFloatAdapter.toJson(writer, value_.countdownBonusScanMultiplier)
        writer.name("online_store_click_kick_today_completed")
        nullableBooleanAdapter.toJson(writer, value_.onlineStoreClickKickTodayCompleted)
        writer.name("online_store_award_background_color_rgb")
        nullableStringAdapter.toJson(writer, value_.onlineStoreAwardBackgroundColorRgb)
        writer.name("online_store_click_kick_completed")
        nullableBooleanAdapter.toJson(writer, value_.onlineStoreClickKickCompleted)
        writer.name("online_store_purchase_kick_amount_text")
        nullableStringAdapter.toJson(writer, value_.onlineStorePurchaseKickAmountText)
        writer.name("online_store_enable_price_highlight")
        nullableBooleanAdapter.toJson(writer, value_.onlineStoreEnablePriceHighlight)
        writer.name("online_store_web_url")
        nullableStringAdapter.toJson(writer, value_.onlineStoreWebUrl)
        writer.name("online_store_merchant_id")
        nullableStringAdapter.toJson(writer, value_.onlineStoreMerchantId)
        writer.name("online_store_strike_price")
        nullableStringAdapter.toJson(writer, value_.onlineStoreStrikePrice)
        writer.name("online_store_total_available_online_offer_kicks")
        nullableIntAdapter.toJson(writer, value_.onlineStoreTotalAvailableOnlineOfferKicks)
        writer.name("mcommerce_affiliate_display_configuration")
        // The configuration is written as a nested object by its own adapter.
        nullableMCommerceAffiliateDisplayConfigurationDtoAdapter.toJson(writer,
                value_.mCommerceAffiliateDisplayConfigurationDto)
        writer.name("priority")
        nullableStringAdapter.toJson(writer, value_.priority)
        writer.name("main_image_url")
        nullableStringAdapter.toJson(writer, value_.mainImageUrl)
        writer.name("sk_link")
        nullableStringAdapter.toJson(writer, value_.skLink)
        writer.name("promo_unit_id")
        // promoUnitId is a Long, so it shares the adapter used for locationId and chainId.
        nullableLongAdapter.toJson(writer, value_.promoUnitId)
        writer.name("friend_image_url")
        nullableStringAdapter.toJson(writer, value_.friendImageUrl)
        writer.name("friend_name")
        nullableStringAdapter.toJson(writer, value_.friendName)
        writer.name("bonus_amount_type")
        // bonusAmountType is written as stored; the default of 1 is applied only when converting,
        // not here.
        nullableIntAdapter.toJson(writer, value_.bonusAmountType)
        writer.name("kick_amount")
        nullableIntAdapter.toJson(writer, value_.kickAmount)
        writer.name("description_text")
        nullableStringAdapter.toJson(writer, value_.descriptionText)
        // Closes the object; it must pair with the beginObject call at the top.
        writer.endObject()
    }
}
