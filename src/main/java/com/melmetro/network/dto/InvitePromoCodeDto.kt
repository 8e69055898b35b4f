/*
 * Carries a promo code, mapped to the JSON key promo_code.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvitePromoCodeDto(
    @Json(name = "promo_code") val promoCode: String) {
}
