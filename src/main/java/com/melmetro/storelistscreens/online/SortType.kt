/*
 * Closed set of four sort modes, matched exhaustively by StoreComparator.
 */
package com.melmetro.storelistscreens.online

sealed class SortType {
    object SortByNameAscending : SortType()
    object SortByNameDescending: SortType()
    object SortByDefault: SortType()
    object SortByPrice: SortType()
}
