/*
 * Holds one online store listing as parsed from JSON by Moshi and turns it into the app's
 * VirtualStoreListing. Each property is bound to a snake_case JSON key, and the nested affiliate
 * display configuration is converted by its own DTO during the same call.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.storelisting.VirtualStoreListing
import java.util.Date

/**
 * Moshi codegen builds the adapter, so a missing key or a JSON null for any non-nullable property
 * fails parsing; only the strike price may be null.
 */
@JsonClass(generateAdapter = true)
data class VirtualStoreListingDto(
    @Json(name = "online_store_click_kick_today_completed")
    val onlineStoreClickKickTodayCompleted: Boolean,

    @Json(name = "online_store_award_background_color_rgb")
    val onlineStoreAwardBackgroundColorRgb: String,

    @Json(name = "online_store_click_kick_completed")
    val onlineStoreClickKickCompleted: Boolean,

    @Json(name = "online_store_purchase_kick_amount_text")
    val onlineStorePurchaseKickAmountText: String,

    @Json(name = "online_store_enable_price_highlight")
    val onlineStoreEnablePriceHighlight: Boolean,

    @Json(name = "chain_id")
    val chainId: Long,

    @Json(name = "online_store_web_url")
    val onlineStoreWebUrl: String,

    @Json(name = "online_store_merchant_id")
    val onlineStoreMerchantId: String,

    @Json(name = "chain_name")
    val chainName: String,

    @Json(name = "online_store_strike_price")
    val onlineStoreStrikePrice: String?,

    @Json(name = "chain_image_url")
    val chainImageUrl: String,

    @Json(name = "online_store_total_available_online_offer_kicks")
    val onlineStoreTotalAvailableOnlineOfferKicks: Int,

    @Json(name = "mcommerce_affiliate_display_configuration")
    val mCommerceAffiliateDisplayConfigurationDto: MCommerceAffiliateDisplayConfigurationDto
) {
    /**
     * Arguments are positional, so their order must match the VirtualStoreListing constructor. The
     * merchant id comes first, ahead of the DTO's field order. Date().time stamps the conversion
     * moment in epoch milliseconds, so repeated calls give different values.
     */
    fun toVirtualStoreListing() = VirtualStoreListing(
        onlineStoreMerchantId,
        Date().time,
        onlineStoreClickKickTodayCompleted,
        onlineStoreAwardBackgroundColorRgb,
        onlineStoreClickKickCompleted,
        onlineStorePurchaseKickAmountText,
        onlineStoreEnablePriceHighlight,
        chainId,
        onlineStoreWebUrl,
        chainName,
        onlineStoreStrikePrice,
        chainImageUrl,
        onlineStoreTotalAvailableOnlineOfferKicks,
        mCommerceAffiliateDisplayConfigurationDto.toMCommerceAffiliateDisplayConfiguration(),
        null,
        emptyList()
    )
}
