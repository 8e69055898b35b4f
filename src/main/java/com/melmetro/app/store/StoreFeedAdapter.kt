/*
 * Supplies tiles to a recycler view through FeedRecyclerViewAdapter: each view holder comes from
 * the configurator registered for its view type, and setTiles2 swaps the whole tile list, then
 * rebinds everything.
 */
package com.melmetro.app.store

import android.view.ViewGroup
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewabilityListener
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator
import com.melmetro.app.view.recyclerView.SKRecyclerView
import app.feed.decoration.TileViewHolder

class StoreFeedAdapter : FeedRecyclerViewAdapter {

    constructor(
        screenGlobals: ScreenGlobals,
        appScreen: AppScreen,
        callback: FeedRecyclerViewAdapter.PageSource?,
        recyclerView: SKRecyclerView?,
        supportedTileTypes: Collection<Int>,
        additionalUserEventCoordinators: ArrayList<ViewabilityListener>?
    ) :
            super(
                screenGlobals,
                appScreen,
                callback,
                recyclerView,
                supportedTileTypes,
                additionalUserEventCoordinators
            )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
        // Assumes every view type reported has a TileViewHolderConfigurator in configuratorMap; an
        // unregistered type throws here.
        val configurator =
            configuratorMap[viewType]!! as TileViewHolderConfigurator
        return configurator.createViewHolder(parent)
    }

    /**
     * Replaces the adapter's tiles with the given list and calls notifyDataSetChanged to
     * refresh the recyclerView
     *
     * @param newTileSet list of tiles
     */
    fun setTiles2(newTileSet: ArrayList<TileInfoV2>?) {
        // feedTiles is created on first use; otherwise it is emptied, so new tiles replace old
        // ones instead of being appended.
        if(feedTiles == null) {
            feedTiles = ArrayList<TileInfoV2>()
        } else if(feedTiles.size > 0) {
            feedTiles.clear()
        }
        if (newTileSet != null && newTileSet.size >= 1) {
            feedTiles.addAll(newTileSet)
        } else {
            // A null or empty newTileSet leaves the adapter with no tiles.
            feedTiles.clear()
        }
        // The whole list was replaced, so every row is rebound at once.
        notifyDataSetChanged()
    }

}
