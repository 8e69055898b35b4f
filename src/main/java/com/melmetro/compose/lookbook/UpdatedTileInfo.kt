/*
 * Immutable value grouping a tile's main image URL, numeric type and instant bonus state.
 */
package com.melmetro.compose.lookbook

data class UpdatedTileInfo(
  val mainImageURL: String,
  val type: Long,
  val hasCollectedInstantBonus: Boolean,
  val instantBonusID: String,
)
