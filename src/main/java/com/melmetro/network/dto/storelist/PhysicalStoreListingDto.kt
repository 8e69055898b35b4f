/*
 * Holds one physical store entry decoded from JSON and converts it into the app's
 * PhysicalStoreListing model. Moshi generates its adapter from the Json annotations, which map
 * snake_case keys to properties. Latitude and longitude carry no annotation, so their keys match
 * the property names.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.storelisting.PhysicalStoreListing
import java.util.Date

@JsonClass(generateAdapter = true)
data class PhysicalStoreListingDto(
    @Json(name = "location_id") val locationId: Long,
    @Json(name = "chain_id") val chainId: Long,
    @Json(name = "chain_image_url") val chainImageUrl: String,
    @Json(name = "chain_name") val chainName: String,
    @Json(name = "has_walkin_bonus") val hasWalkinBonus: Boolean,
    @Json(name = "linked_card_price_highlight") val linkedCardPriceHighlight: Boolean,
    val latitude: Double,
    val longitude: Double,
    @Json(name = "purchase_kick_amount_text") val purchaseKickAmountText: String?,
    @Json(name = "receipt_kick_amount_text") val receiptKickAmountText: String,
    @Json(name = "scan_kick_amount") val scanKickAmount: Int,
    @Json(name = "walkin_kick_amount") val walkinKickAmount: Int,
    @Json(name = "countdown_bonus_walkin_kicks") val countdownBonusWalkinKicks: Int?,
    @Json(name = "bonus_walkin_kicks_available") val bonusWalkinKicksAvailable: Boolean?,
    @Json(name = "countdown_bonus_scan_multiplier") val countdownBonusScanMultiplier: Float?,
) {
    /**
     * Arguments are positional, so their order must match the PhysicalStoreListing constructor.
     * The second argument is the current epoch milliseconds at conversion time, not a payload
     * value. A fixed 0.0f fills one slot, and a missing bonusWalkinKicksAvailable becomes false.
     */
    fun toPhysicalStoreListing(): PhysicalStoreListing =
        PhysicalStoreListing(
            locationId,
            Date().time,
            chainId,
            chainImageUrl,
            chainName,
            hasWalkinBonus,
            linkedCardPriceHighlight,
            latitude,
            longitude,
            purchaseKickAmountText,
            receiptKickAmountText,
            scanKickAmount,
            walkinKickAmount,
            0.0f,
            countdownBonusWalkinKicks,
            countdownBonusScanMultiplier,
            bonusWalkinKicksAvailable ?: false,
        )
}
