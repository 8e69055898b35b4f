/*
 * Mutable holder for a store list's paging status, page number, flags, bonus details and tile
 * lists. Every query method decides from status, with autoFetch and the caller's ignoreAutoFetch
 * argument only mattering once a page load has failed.
 */
package com.melmetro.app.model

import com.melmetro.app.fetchers.api.skapi.StoreListBonusDetails
import com.melmetro.app.fetchers.api.skapi.TileInfoV2

class StoreListState {
    var status = StoreListManager.StoreListStatus.NO_LOCATION
    var page = 1
    var refreshing = false
    var autoFetch = false
    var bonusDetails: StoreListBonusDetails? = null
    var allTiles: ArrayList<TileInfoV2>? = null
    var firstTiles: ArrayList<TileInfoV2>? = null
    var secondTiles: ArrayList<TileInfoV2>? = null

    fun hasItems(): Boolean =
        when (status) {
            StoreListManager.StoreListStatus.STORE_LIST_MORE,
            StoreListManager.StoreListStatus.STORE_LIST_COMPLETE,
            StoreListManager.StoreListStatus.PAGE_LOADING,
            StoreListManager.StoreListStatus.PAGE_LOAD_FAIL,
            -> true
            // While the first load is running, items exist only if either tile list is non-empty;
            // for example, an empty firstTiles and a null secondTiles sum to 0, giving false.
            StoreListManager.StoreListStatus.INITIAL_LOADING -> (firstTiles?.size ?: 0) + (secondTiles?.size ?: 0) > 0
            else -> false
        }

    fun shouldLoadPage(ignoreAutoFetch: Boolean): Boolean =
        when (status) {
            StoreListManager.StoreListStatus.STORE_LIST_MORE,
            StoreListManager.StoreListStatus.PAGE_LOADING,
            -> true
            // Both flags must be true to retry a failed page, so for this status shouldLoadPage is
            // always the negation of isLoadFailed.
            StoreListManager.StoreListStatus.PAGE_LOAD_FAIL -> autoFetch && ignoreAutoFetch
            else -> false
        }

    fun isComplete(): Boolean =
        status == StoreListManager.StoreListStatus.STORE_LIST_COMPLETE

    /**
     * With autoFetch true and ignoreAutoFetch false, this is true and shouldLoadPage is false.
     */
    fun isLoadFailed(ignoreAutoFetch: Boolean): Boolean =
        status == StoreListManager.StoreListStatus.PAGE_LOAD_FAIL && (!autoFetch || !ignoreAutoFetch)
}
