/*
 * Fixed display order of the four sort modes, default first.
 */
package com.melmetro.storelistscreens.online

internal object SortOptions {
  val options: List<SortType> = listOf(
    SortType.SortByDefault, SortType.SortByPrice, SortType.SortByNameAscending, SortType.SortByNameDescending
  )
}
