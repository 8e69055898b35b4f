/*
 * Holds one store list page from JSON, with snake_case keys mapped by @Json. Every field is
 * nullable, so each tile list or the page key may be absent.
 */
package com.melmetro.network.dto.storelist

import com.melmetro.network.dto.refactor.LegacyTileDto
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class StoreListResponseDto(
  @Json(name = "store_tiles") public val storeTiles: List<LegacyTileDto>?,
  @Json(name = "online_store_tiles") public val onlineStoreTiles: List<LegacyTileDto>?,
  @Json(name = "promo_tiles") public val promoTiles: List<LegacyTileDto>?,
  @Json(name = "page_key") public val pageKey: String?
)
