/*
 * Sets up a widget tile whose inner recycler lists scan tiles (type 23) for one product hierarchy,
 * taken from a cached response. `handleResponse` toggles the bottom separator by layout version
 * and branches on the response data type. For a nearby-CPG feed it collects the scan tiles that
 * follow the matching category tile. For a category feed it sizes the recycler to the tallest scan
 * tile and adds all its tiles. An empty result shows the no-items state, and a failed response
 * unregisters the widget type and adds a reload tile. `bindViewHolder` resets the recycler height
 * before the base binding, and `getTileModel` keys the cache by widget type and
 * `productHierarchyId`.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.view.View
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.GetCPGCategoryFeedResponse
import com.melmetro.app.fetchers.api.skapi.GetNearbyCPGFeedResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.scantile.HorizontalScanTileViewHolderConfigurator
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import network.ApiResponse2
import app.feed.decoration.TileViewHolder

class CPGCategoryWidgetTileViewHolderConfigurator(screenGlobals: ScreenGlobals?, urlDispatcher: DeepLinkRouter?, appScreen: AppScreen?) : SessionCachedTileConfigurator(screenGlobals, urlDispatcher, appScreen) {

    override fun getWidgetType(): Int {
        // The same number is passed to `unregisterWidgetType` and `getWidgetData`, so it links
        // this configurator to its cached data.
        return 4006
    }

    override fun getAllowedTypes(): HashSet<Int> {
        return HashSet(listOf(23))
    }

    override fun handleResponse(viewHolder: TileViewHolder, tileInfo: TileInfoV2, response: ApiResponse2) {
        // Only `layoutVersion` 1 hides the separator; any other value, including null, shows it.
        if (tileInfo.layoutVersion == 1) {
            viewHolder.findView(R.id.bottom_separator).setVisibility(View.GONE)
        } else {
            viewHolder.findView(R.id.bottom_separator).setVisibility(View.VISIBLE)
        }
        val recyclerAdapter: FeedRecyclerViewAdapter = getRecyclerAdapter(viewHolder)
        // Both a failed call and a successful one with null data go to the reload branch below.
        if (response.success && response.data != null) {
            if (response.data is GetNearbyCPGFeedResponse) {
                val getCpgFeed: GetNearbyCPGFeedResponse = response.data as GetNearbyCPGFeedResponse
                // `tiles` receives the chosen result, while `tileList` holds the feed's `tiles`
                // followed by its `nonCpgTiles`, in that order.
                val tiles: MutableList<TileInfoV2> = ArrayList()
                var tileList: MutableList<TileInfoV2> = ArrayList()
                if (getCpgFeed.tiles != null) {
                    tileList.addAll(getCpgFeed.tiles)
                }
                if (getCpgFeed.nonCpgTiles != null) {
                    tileList.addAll(getCpgFeed.nonCpgTiles)
                }
                if (!tileList.isEmpty()) {
                    // collect the scan tiles that follow the category tile matching this widget's product hierarchy
                    var categoryTilesStarted = false
                    for (tile in tileList) {
                        // Type-47 tiles mark category boundaries. For example, with
                        // `productHierarchyId` A and the list [47(A), 23, 12, 23, 47(B), 23], the
                        // two type-23 tiles between 47(A) and 47(B) are kept, the type-12 tile is
                        // skipped and the scan stops at 47(B). If no type-47 tile matches, nothing
                        // is collected.
                        if (tile.type != null && tile.type == 47) {
                            if (tile.taxonomyNodeId != null && tile.taxonomyNodeId == tileInfo.productHierarchyId
                            ) {
                                categoryTilesStarted = true
                            } else if (categoryTilesStarted) {
                                // we've found the next category tile, stop looking
                                break
                            }
                        } else if (categoryTilesStarted) {
                            if (tile.type != null && tile.type == 23) {
                                tiles.add(tile)
                            }
                        }
                    }
                }
                // `tiles` may be empty here; the item-count check below then shows the no-items
                // state.
                addFilteredTiles(recyclerAdapter, tiles)
            } else if (response.data is GetCPGCategoryFeedResponse) {
                val categoryResponse: GetCPGCategoryFeedResponse =
                    response.data as GetCPGCategoryFeedResponse
                // Only this branch sizes the recycler from tile estimates; the nearby-feed branch
                // keeps the height set in `bindViewHolder`.
                updateScanHeight(viewHolder, categoryResponse.tiles)
                addFilteredTiles(recyclerAdapter, categoryResponse.tiles)
            }
            // Response data of any other type adds nothing, so it also ends in the no-items state.
            if (recyclerAdapter.getItemCount() == 0) {
                showNoItems(viewHolder, recyclerAdapter)
            }
        } else {

            // Couldn't get a response.  Show a reload button.
            feedTileManager.unregisterWidgetType(getWidgetType())
            addReloadTile(recyclerAdapter, BaseWidgetTileConfigurator.ReloadCallback(
                this, viewHolder, recyclerAdapter, tileInfo))
        }
    }

    /**
     * The adapter's configurator for type 23 must be a `HorizontalScanTileViewHolderConfigurator`;
     * any other class, or none, makes this cast throw.
     */
    private fun getScanConfigurator(viewHolder: TileViewHolder): HorizontalScanTileViewHolderConfigurator {
        val recyclerViewAdapter: FeedRecyclerViewAdapter = getRecyclerAdapter(viewHolder)
        return recyclerViewAdapter.getViewHolderConfigurator(23) as HorizontalScanTileViewHolderConfigurator
    }

    private fun updateScanHeight(viewHolder: TileViewHolder, scanTiles: MutableList<TileInfoV2>) {
        val scanConfigurator: HorizontalScanTileViewHolderConfigurator = getScanConfigurator(viewHolder)
        // The height is the largest estimate. For example, estimates of 120, 180 and 150 give 180,
        // and an empty list gives 0.
        var maxHeight = 0
        for (scanTile in scanTiles) {
            val tileHeight: Int = scanConfigurator.estimateHeight(scanTile)
            if (tileHeight > maxHeight) {
                maxHeight = tileHeight
            }
        }
        setRecyclerHeight(viewHolder, maxHeight)
    }

    override fun getLayoutId(): Int {
        return R.layout.cpg_category_widget_layout
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        // The reset runs before `super.bindViewHolder`, so any height set later during the base
        // binding is not overwritten by it.
        setRecyclerHeight(viewHolder, EMPTY_POSITION)
        super.bindViewHolder(viewHolder, tileInfo)
    }

    /**
     * Passed to `setRecyclerHeight` as the height used before any tiles are measured.
     */
    private val EMPTY_POSITION = -2

    /**
     * Each `productHierarchyId` gets its own cached entry. A stored value that is not an
     * `ApiResponse2` yields null.
     */
    override fun getTileModel(tileInfo: TileInfoV2): ApiResponse2? {
        return feedTileManager.getWidgetData(
            getWidgetType(), tileInfo.productHierarchyId) as? ApiResponse2
    }
}
