/*
 * Maps the JSON payload for a bonus kicks banner to typed fields and converts it to the domain
 * EarnBonusKicksBanner.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.storelisting.EarnBonusKicksBanner

@JsonClass(generateAdapter = true)
data class EarnBonusKicksBannerDto(
    @Json(name = "friend_image_url") val friendImageUrl: String,
    @Json(name = "friend_name") val friendName: String,
    @Json(name = "bonus_amount_type") val bonusAmountType: Int,
    @Json(name = "sk_link") val skLink: String,
    @Json(name = "kick_amount") val kickAmount: Int,
    @Json(name = "description_text") val descriptionText: String,
) {
    /**
     * Copies every field one to one into the domain model, with no checks or defaults. Any
     * validation of the values has to happen elsewhere.
     */
    fun toEarnBonusKicksBanner(): EarnBonusKicksBanner = EarnBonusKicksBanner(
        friendImageUrl = friendImageUrl,
        friendName = friendName,
        bonusAmountType = bonusAmountType,
        skLink = skLink,
        kickAmount = kickAmount,
        descriptionText = descriptionText,
    )
}
