/*
 * Describes one tile of a mixed tile list as decoded from snake_case JSON by Moshi. A single flat
 * shape serves several tile kinds, and the integer type tells which kind a tile is. Store,
 * online-store, promotion, friend and earn-bonus fields sit side by side, and most are nullable,
 * so a tile fills only the group that applies to it. The companion object holds named values for
 * type.
 */
package com.melmetro.network.dto.refactor

import com.melmetro.network.dto.storelist.MCommerceAffiliateDisplayConfigurationDto
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LegacyTileDto(
    val type: Int,
    @Json(name = "location_id")
    val locationId: Long?,
    @Json(name = "chain_id")
    val chainId: Long?,
    @Json(name = "chain_image_url")
    val chainImageUrl: String?,
    @Json(name = "chain_name")
    val chainName: String?,
    @Json(name = "has_walkin_bonus")
    val hasWalkinBonus: Boolean?,
    @Json(name = "linked_card_price_highlight")
    val linkedCardPriceHighlight: Boolean?,
    val latitude: Double?,
    val longitude: Double?,
    @Json(name = "purchase_kick_amount_text")
    val purchaseKickAmountText: String?,
    @Json(name = "receipt_kick_amount_text")
    val receiptKickAmountText: String?,
    @Json(name = "scan_kick_amount")
    val scanKickAmount: Int?,
    @Json(name = "walkin_kick_amount")
    val walkinKickAmount: Int?,
    @Json(name = "countdown_bonus_walkin_kicks")
    val countdownBonusWalkinKicks: Int?,
    @Json(name = "bonus_walkin_kicks_available")
    val bonusWalkinKicksAvailable: Boolean?,
    @Json(name = "countdown_bonus_scan_multiplier")
    val countdownBonusScanMultiplier: Float?,
    @Json(name = "online_store_click_kick_today_completed")
    val onlineStoreClickKickTodayCompleted: Boolean?,
    @Json(name = "online_store_award_background_color_rgb")
    val onlineStoreAwardBackgroundColorRgb: String?,
    @Json(name = "online_store_click_kick_completed")
    val onlineStoreClickKickCompleted: Boolean?,
    @Json(name = "online_store_purchase_kick_amount_text")
    val onlineStorePurchaseKickAmountText: String?,
    @Json(name = "online_store_enable_price_highlight")
    val onlineStoreEnablePriceHighlight: Boolean?,
    @Json(name = "online_store_web_url")
    val onlineStoreWebUrl: String?,
    @Json(name = "online_store_merchant_id")
    val onlineStoreMerchantId: String?,
    @Json(name = "online_store_strike_price")
    val onlineStoreStrikePrice: String?,
    @Json(name = "online_store_total_available_online_offer_kicks")
    val onlineStoreTotalAvailableOnlineOfferKicks: Int?,
    @Json(name = "mcommerce_affiliate_display_configuration")
    val mCommerceAffiliateDisplayConfigurationDto: MCommerceAffiliateDisplayConfigurationDto?,
    val priority: String?,
    @Json(name = "main_image_url") val mainImageUrl: String?,
    @Json(name = "sk_link") val skLink: String?,

    /* Promotion tile fields */
    @Json(name = "promo_unit_id") val promoUnitId: Long?,

    /* Friend tile fields */
    @Json(name="friend_image_url") val friendImageUrl: String?,
    @Json(name="friend_name") val friendName: String?,

    /* Earn bonus kicks tile fields */
    @Json(name="bonus_amount_type") val bonusAmountType: Int?,
    @Json(name="kick_amount") val kickAmount: Int?,
    @Json(name="description_text") val descriptionText: String?
) {
    // These are the named integer codes that a decoded tile's type can be compared against. Each
    // is a compile-time constant, so callers can use it directly in a when branch.
    companion object {
        const val VIDEO_AD_TYPE = 92
        const val STORE_LISTING_TYPE = 46
        /**
         * The promo_unit_id field is grouped under the promotion tile comment above, next to this
         * code.
         */
        const val PROMO_TILE_TYPE = 104
        const val EARN_BONUS_KICKS_BANNER_TYPE = 42
    }
}
