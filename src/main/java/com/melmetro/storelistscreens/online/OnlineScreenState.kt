/*
 * Immutable snapshot of the online screen: store listings, the chosen sort mode, selected and
 * available category filters, and a video offset index defaulting to Int.MAX_VALUE.
 */
package com.melmetro.storelistscreens.online

import androidx.compose.runtime.Immutable
import app.storelisting.LocationCategory
import app.storelisting.VirtualStoreListing

@Immutable
data class OnlineScreenState(
  val stores: List<VirtualStoreListing> = emptyList(),
  val selectedSortType: SortType = SortType.SortByDefault,
  val selectedCategoryFilters: List<LocationCategory> = emptyList(),
  val categoryFilters: List<LocationCategory> = emptyList(),
  val videoOffsetIndex: Int = Int.MAX_VALUE,
)
