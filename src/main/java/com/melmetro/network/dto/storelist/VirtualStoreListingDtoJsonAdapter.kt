/*
 * Converts between a virtual store listing JSON object and VirtualStoreListingDto using Moshi,
 * with one delegate adapter per value type built once from the Moshi instance given to the
 * constructor. Reading matches each key against a fixed name table by index and stores the value
 * in a local nullable slot. Unknown keys are skipped. Only after the object closes does it check
 * that every slot except the strike price was filled. Writing emits all thirteen keys in the same
 * fixed order, and the nested affiliate configuration is handled by whatever adapter Moshi
 * supplies for that type.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * JSON adapter for [VirtualStoreListingDto].
 *
 * Reads and writes [VirtualStoreListingDto] objects, enforcing that every
 * non-nullable property is present and not null.
 */
class VirtualStoreListingDtoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<VirtualStoreListingDto>() {

    /** JSON reader options containing all field names to be parsed. */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "online_store_click_kick_today_completed",
        "online_store_award_background_color_rgb",
        "online_store_click_kick_completed",
        "online_store_purchase_kick_amount_text",
        "online_store_enable_price_highlight",
        "chain_id",
        "online_store_web_url",
        "online_store_merchant_id",
        "chain_name",
        "online_store_strike_price",
        "chain_image_url",
        "online_store_total_available_online_offer_kicks",
        "mcommerce_affiliate_display_configuration"
    )

    /** Adapter for boolean fields (kick completion flags and price highlight setting). */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "onlineStoreClickKickTodayCompleted")

    /** Adapter for string fields (colors, names, URLs, merchant IDs). */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "onlineStoreAwardBackgroundColorRgb")

    /** Adapter for numeric fields (chain ID). */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "chainId")

    /** Adapter for optional string fields (strike price). */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "onlineStoreStrikePrice")

    /** Adapter for integer fields (total available kicks). */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "onlineStoreTotalAvailableOnlineOfferKicks")

    /** Adapter for complex affiliate configuration objects. */
    private val mCommerceAffiliateDisplayConfigurationDtoAdapter:
            JsonAdapter<MCommerceAffiliateDisplayConfigurationDto> =
        moshi.adapter(
            MCommerceAffiliateDisplayConfigurationDto::class.java,
            emptySet(),
            "mCommerceAffiliateDisplayConfigurationDto"
        )

    /**
     * Returns a descriptive string representation of this adapter.
     *
     * @return String describing this adapter instance
     */
    override fun toString(): String =
        "GeneratedJsonAdapter(VirtualStoreListingDto)"

    /**
     * Deserializes a [VirtualStoreListingDto] from JSON.
     *
     * This method reads JSON tokens sequentially and maps them to the corresponding
     * fields in the [VirtualStoreListingDto] data class. It validates that all required
     * fields are present and raises appropriate exceptions for missing or null values.
     *
     * @param reader JsonReader containing the JSON data to deserialize
     * @return A [VirtualStoreListingDto] instance populated with the parsed data
     * @throws com.squareup.moshi.JsonDataException if required fields are missing or null
     */
    override fun fromJson(reader: JsonReader): VirtualStoreListingDto {
        // Initialize all fields to null - required fields will be validated
        var onlineStoreClickKickTodayCompleted: Boolean? = null
        // Each local stays null until its key is read, so null after the loop means the key never
        // appeared. A repeated key overwrites the earlier value, so the last occurrence wins.
        var onlineStoreAwardBackgroundColorRgb: String? = null
        var onlineStoreClickKickCompleted: Boolean? = null
        var onlineStorePurchaseKickAmountText: String? = null
        var onlineStoreEnablePriceHighlight: Boolean? = null
        var chainId: Long? = null
        var onlineStoreWebUrl: String? = null
        var onlineStoreMerchantId: String? = null
        var chainName: String? = null
        // An absent key and an explicit JSON null both leave this slot null, so the resulting
        // object can't tell the two cases apart.
        var onlineStoreStrikePrice: String? = null // Explicitly allow null value
        var chainImageUrl: String? = null
        var onlineStoreTotalAvailableOnlineOfferKicks: Int? = null
        var mCommerceAffiliateDisplayConfigurationDto:
                MCommerceAffiliateDisplayConfigurationDto? = null

        // beginObject fails if the next token is not the start of an object, so an array or a
        // primitive here is rejected before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the position of the matched key in options, so each branch number
            // must equal the index of its string there. For example, chain_id is at index 5 and
            // lands in chainId. Reordering options without renumbering the branches would silently
            // put values into the wrong fields.
            when (reader.selectName(options)) {
                // A null from the adapter for a required key fails at once, and the exception
                // carries the Kotlin name, the JSON name and the reader's current path. It does
                // not wait for the missing-property check after the loop.
                0 -> onlineStoreClickKickTodayCompleted = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStoreClickKickTodayCompleted",
                        "online_store_click_kick_today_completed",
                        reader
                    )
                1 -> onlineStoreAwardBackgroundColorRgb = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStoreAwardBackgroundColorRgb",
                        "online_store_award_background_color_rgb",
                        reader
                    )
                2 -> onlineStoreClickKickCompleted = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStoreClickKickCompleted",
                        "online_store_click_kick_completed",
                        reader
                    )
                3 -> onlineStorePurchaseKickAmountText = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStorePurchaseKickAmountText",
                        "online_store_purchase_kick_amount_text",
                        reader
                    )
                4 -> onlineStoreEnablePriceHighlight = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStoreEnablePriceHighlight",
                        "online_store_enable_price_highlight",
                        reader
                    )
                // chainId is read through the long adapter, so the JSON value must be readable as
                // a whole number that fits a long. Otherwise Moshi's reading throws before the
                // null check.
                5 -> chainId = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chainId", "chain_id", reader)
                6 -> onlineStoreWebUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("onlineStoreWebUrl", "online_store_web_url", reader)
                7 -> onlineStoreMerchantId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStoreMerchantId",
                        "online_store_merchant_id",
                        reader
                    )
                8 -> chainName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chainName", "chain_name", reader)
                // This is the only branch without an elvis throw: a JSON null is stored as null
                // and parsing continues with the next key.
                9 -> onlineStoreStrikePrice = nullableStringAdapter.fromJson(reader)
                10 -> chainImageUrl = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("chainImageUrl", "chain_image_url", reader)
                // The total kicks count goes through the int adapter, so a number outside the int
                // range or with a fractional part fails inside Moshi rather than being truncated.
                11 -> onlineStoreTotalAvailableOnlineOfferKicks = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "onlineStoreTotalAvailableOnlineOfferKicks",
                        "online_store_total_available_online_offer_kicks",
                        reader
                    )
                // The delegate adapter consumes the entire nested value, including its closing
                // brace, so the loop's next hasNext and selectName calls start at the following
                // key of this object.
                12 -> mCommerceAffiliateDisplayConfigurationDto =
                    mCommerceAffiliateDisplayConfigurationDtoAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "mCommerceAffiliateDisplayConfigurationDto",
                            "mcommerce_affiliate_display_configuration",
                            reader
                        )
                -1 -> { // Unknown field - skip it
                    // selectName does not consume a name it fails to match, so skipName must run
                    // first. skipValue then discards the value, including any nested object or
                    // array, so the reader stays aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject runs before validation, so a missing required key is reported only after the
        // whole object has been consumed. Because constructor arguments are evaluated in the order
        // written, the exception names the first absent field in that order.
        reader.endObject()

        // Validate required fields and construct the final object
        return VirtualStoreListingDto(
            onlineStoreClickKickTodayCompleted =
                onlineStoreClickKickTodayCompleted ?: throw Util.missingProperty(
                    "onlineStoreClickKickTodayCompleted",
                    "online_store_click_kick_today_completed",
                    reader
                ),
            onlineStoreAwardBackgroundColorRgb =
                onlineStoreAwardBackgroundColorRgb ?: throw Util.missingProperty(
                    "onlineStoreAwardBackgroundColorRgb",
                    "online_store_award_background_color_rgb",
                    reader
                ),
            onlineStoreClickKickCompleted =
                onlineStoreClickKickCompleted ?: throw Util.missingProperty(
                    "onlineStoreClickKickCompleted",
                    "online_store_click_kick_completed",
                    reader
                ),
            onlineStorePurchaseKickAmountText =
                onlineStorePurchaseKickAmountText ?: throw Util.missingProperty(
                    "onlineStorePurchaseKickAmountText",
                    "online_store_purchase_kick_amount_text",
                    reader
                ),
            onlineStoreEnablePriceHighlight =
                onlineStoreEnablePriceHighlight ?: throw Util.missingProperty(
                    "onlineStoreEnablePriceHighlight",
                    "online_store_enable_price_highlight",
                    reader
                ),
            chainId =
                chainId ?: throw Util.missingProperty("chainId", "chain_id", reader),
            onlineStoreWebUrl =
                onlineStoreWebUrl ?: throw Util.missingProperty(
                    "onlineStoreWebUrl",
                    "online_store_web_url",
                    reader
                ),
            onlineStoreMerchantId =
                onlineStoreMerchantId ?: throw Util.missingProperty(
                    "onlineStoreMerchantId",
                    "online_store_merchant_id",
                    reader
                ),
            chainName =
                chainName ?: throw Util.missingProperty("chainName", "chain_name", reader),
            onlineStoreStrikePrice = onlineStoreStrikePrice, // Nullable - can be null
            chainImageUrl =
                chainImageUrl ?: throw Util.missingProperty(
                    "chainImageUrl",
                    "chain_image_url",
                    reader
                ),
            onlineStoreTotalAvailableOnlineOfferKicks =
                onlineStoreTotalAvailableOnlineOfferKicks ?: throw Util.missingProperty(
                    "onlineStoreTotalAvailableOnlineOfferKicks",
                    "online_store_total_available_online_offer_kicks",
                    reader
                ),
            mCommerceAffiliateDisplayConfigurationDto =
                mCommerceAffiliateDisplayConfigurationDto ?: throw Util.missingProperty(
                    "mCommerceAffiliateDisplayConfigurationDto",
                    "mcommerce_affiliate_display_configuration",
                    reader
                )
        )
    }

    /**
     * Serializes a [VirtualStoreListingDto] to JSON.
     *
     * This method writes each field of the [VirtualStoreListingDto] as a JSON property
     * using the expected API field names. All fields are written regardless of their value,
     * including null values for optional fields.
     *
     * @param writer JsonWriter to write the JSON data to
     * @param value_ The [VirtualStoreListingDto] instance to serialize
     * @throws NullPointerException if value_ is null
     */
    override fun toJson(writer: JsonWriter, value_: VirtualStoreListingDto?) {
        // Moshi may hand this adapter a null, but this adapter refuses it instead of writing a
        // JSON null. Callers that need nullable output must wrap the adapter as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in a fixed order that mirrors the options table. fromJson does not
        // depend on key order, so changing the order here only changes the output layout.
        writer.beginObject()
        writer.name("online_store_click_kick_today_completed")
        booleanAdapter.toJson(writer, value_.onlineStoreClickKickTodayCompleted)
        writer.name("online_store_award_background_color_rgb")
        stringAdapter.toJson(writer, value_.onlineStoreAwardBackgroundColorRgb)
        writer.name("online_store_click_kick_completed")
        booleanAdapter.toJson(writer, value_.onlineStoreClickKickCompleted)
        writer.name("online_store_purchase_kick_amount_text")
        stringAdapter.toJson(writer, value_.onlineStorePurchaseKickAmountText)
        writer.name("online_store_enable_price_highlight")
        booleanAdapter.toJson(writer, value_.onlineStoreEnablePriceHighlight)
        writer.name("chain_id")
        // chainId is written as a JSON number through the long adapter, matching the numeric form
        // fromJson expects for chain_id.
        longAdapter.toJson(writer, value_.chainId)
        writer.name("online_store_web_url")
        stringAdapter.toJson(writer, value_.onlineStoreWebUrl)
        writer.name("online_store_merchant_id")
        stringAdapter.toJson(writer, value_.onlineStoreMerchantId)
        writer.name("chain_name")
        stringAdapter.toJson(writer, value_.chainName)
        writer.name("online_store_strike_price")
        // When the strike price is null, the adapter writes a null value after the name. Whether
        // that pair appears in the output depends on the writer's serializeNulls setting; with it
        // off, Moshi drops the name along with the null.
        nullableStringAdapter.toJson(writer, value_.onlineStoreStrikePrice)
        writer.name("chain_image_url")
        stringAdapter.toJson(writer, value_.chainImageUrl)
        writer.name("online_store_total_available_online_offer_kicks")
        intAdapter.toJson(writer, value_.onlineStoreTotalAvailableOnlineOfferKicks)
        writer.name("mcommerce_affiliate_display_configuration")
        // The nested configuration is written by its own adapter inside this object, so its JSON
        // shape is whatever that adapter produces. A round trip depends on that adapter reading
        // back its own output.
        mCommerceAffiliateDisplayConfigurationDtoAdapter.toJson(
            writer,
            value_.mCommerceAffiliateDisplayConfigurationDto
        )
        // endObject closes the object opened at the start of this method. Without it, the writer
        // would be left inside an unfinished object and later writes or close would fail.
        writer.endObject()
    }
}
