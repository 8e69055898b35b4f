/*
 * Holds one promo tile parsed from JSON, where sk_link is optional and the other keys are
 * required, and maps it to a DiscoverPromoUnit.
 */
package com.melmetro.network.dto.discover

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.discover.DiscoverPromoUnit
import java.util.Date

@JsonClass(generateAdapter = true)
data class DiscoverPromoTileDto(
  val priority: String,
  @Json(name = "main_image_url")
  val mainImageUrl: String,
  @Json(name = "sk_link")
  val skLink: String?,
  @Json(name = "promo_unit_id")
  val promoUnitId: Long,
) {
  fun toDiscoverPromoUnit(): DiscoverPromoUnit = DiscoverPromoUnit(
    promoUnitId = promoUnitId,
    timestamp = Date().time,
    priority = priority,
    mainImageUrl = mainImageUrl,
    skLink = skLink
  )
}
