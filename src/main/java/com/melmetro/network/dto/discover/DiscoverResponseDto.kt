/*
 * Top-level discover response whose three lists are each nullable, so an absent or null key gives
 * null.
 */
package com.melmetro.network.dto.discover

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverResponseDto(
  @Json(name = "promo_tiles")
  val promoTiles: List<DiscoverPromoTileDto>?,
  val subtiles: List<DiscoverSubtileDto>?,
  val tiles: List<DiscoverWidgetTile>?,
)
