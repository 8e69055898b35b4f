/*
 * Feed adapter for saved items that drops tiles the stories data source no longer reports as
 * saved. It extends FeedRecyclerViewAdapter with prepend turned on, removes at most one tile per
 * call, and asks for a new page once the list is empty.
 */
package com.melmetro.app.ui.saves

import com.melmetro.app.stories.StoriesDataSource
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.EntityToken
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.view.recyclerView.SKRecyclerView

class SaveScreenFeedAdapter(
    screenGlobals: ScreenGlobals,
    appScreen: AppScreen,
    callback: FeedRecyclerViewAdapter.PageSource?,
    recyclerView: SKRecyclerView?,
    savedCollectionsTileTypes: Collection<Int>,
    additionalUserEventCoordinators: ArrayList<ViewabilityListener>?
) : FeedRecyclerViewAdapter(
    screenGlobals,
    appScreen,
    callback,
    recyclerView,
    savedCollectionsTileTypes,
    additionalUserEventCoordinators
) {

    init {
        setPrepend(true)
    }

    // Tells which stories are currently cached.
    private val storiesDataSource: StoriesDataSource =
        screenGlobals.storiesDataSource

    // Removes the first tile whose story is not cached; resets the feed once no tiles remain.
    fun removeUnavailableTiles() {
        if (feedTiles == null) {
            return
        }
        val len = feedTiles.size

        var i = 0
        while (i < len) {
            // Assumes every feed entry is a TileInfoV2; any other type throws ClassCastException
            // here.
            val tile: TileInfoV2 = feedTiles[i] as TileInfoV2
            val cacheToken: EntityToken? = tile.token
            // A tile stays only if it has a token and its cache key is reported as saved, with
            // false passed as the second argument; a null token counts as unsaved.
            if (!(cacheToken != null && storiesDataSource.getSaveStateForItem(cacheToken.cacheKey, false))) {
                feedTiles.removeAt(i)
                notifyItemRemoved(i)
                // Stopping after one removal keeps len and i valid, because removeAt shifts later
                // tiles down; to remove several stale tiles, call this again.
                break
            }
            i++
        }

        // If the list size is zero reset values.
        if (feedTiles.size == 0) {
            // Order matters: clear the adapter, request the next page, then redraw all rows.
            clear()
            fetchNextPage()
            notifyDataSetChanged()
        }
    }

}
