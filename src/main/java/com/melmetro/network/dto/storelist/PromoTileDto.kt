/*
 * Holds one promo tile read from JSON through a Moshi-generated adapter, and maps it to a
 * PromoUnit.
 */
package com.melmetro.network.dto.storelist

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.storelisting.PromoUnit
import java.util.Date

@JsonClass(generateAdapter = true)
data class PromoTileDto(
    val priority: String,
    @Json(name = "main_image_url") val mainImageUrl: String,
    @Json(name = "sk_link") val skLink: String,
    @Json(name = "promo_unit_id") val promoUnitId: Long
) {
    /**
     * Passes the current epoch-millisecond time as the second argument, read on each call.
     */
    fun toPromoUnit() = PromoUnit(
        promoUnitId,
        Date().time,
        priority,
        mainImageUrl,
        skLink
    )
}
