/*
 * Binds a widget tile that lists tiles of types 23 and 67 from a CPG location feed.
 * `bindViewHolder` drives the whole flow itself. It stops early if the screen is gone, then runs
 * the base binding, resets the height and clears the adapter, and then reads the cached model. No
 * model shows a spinner, and a successful model adds its tiles or the no-items state. A failed
 * model unregisters the widget type and adds a reload tile. `getTileModel` looks the data up by
 * location ID, or by coordinates when there is no location ID.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.view.View
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.feed.FeedRecyclerViewAdapter
import com.melmetro.app.fetchers.api.skapi.GetCPGLocationFeedResponse
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import network.ApiResponse2
import app.feed.decoration.TileViewHolder

class CPGLocationFeedTileViewHolderConfigurator(screenGlobals: ScreenGlobals?, urlDispatcher: DeepLinkRouter?, appScreen: AppScreen?) : BaseWidgetTileConfigurator(screenGlobals, urlDispatcher, appScreen) {

    override fun getWidgetType(): Int {
        return 4001
    }

    override fun getAllowedTypes(): HashSet<Int> {
        return HashSet(listOf(23, 67))
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        if (screenRef.get() == null) {
            // the parent screen is gone, we're being forced to bail
            return
        }
        super.bindViewHolder(viewHolder, tileInfo)
        setRecyclerHeight(viewHolder, EMPTY_POSITION)
        val recyclerAdapter: FeedRecyclerViewAdapter = getRecyclerAdapter(viewHolder)
        // Clearing first keeps a rebound view holder from appending to the previous tile's items.
        recyclerAdapter.clear()
        val response: ApiResponse2? = getTileModel(tileInfo)
        if (response == null) {
            // no response yet, just show spinner
            viewHolder.findView(R.id.screen_loading_spinner).setVisibility(View.VISIBLE)
            // Leaves the adapter empty until a model is cached and the tile is bound again.
            return
        } else {
            viewHolder.findView(R.id.screen_loading_spinner).setVisibility(View.GONE)
        }
        if (response.success && response.data != null) {
            // The data must be a `GetCPGLocationFeedResponse`; any other type makes this cast
            // throw.
            addFilteredTiles(
                recyclerAdapter,
                (response.data as GetCPGLocationFeedResponse).tiles
            )
            if (recyclerAdapter.getItemCount() == 0) {
                showNoItems(viewHolder, recyclerAdapter)
            }
        } else {

            // Couldn't get a response.  Show a reload button.
            feedTileManager.unregisterWidgetType(getWidgetType())
            addReloadTile(recyclerAdapter, BaseWidgetTileConfigurator.ReloadCallback(
                this,
                viewHolder,
                recyclerAdapter,
                tileInfo
            )
            )
        }
    }

    private val EMPTY_POSITION = -2

    override fun getTileModel(tileInfo: TileInfoV2): ApiResponse2? {
        // A missing key gives false, and a present key gives its Boolean value. A non-Boolean
        // value makes the cast throw.
        val seeAllLink = tileInfo.clientData()
            .get("ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST") != null && (tileInfo.clientData()
            .get("ENABLE_SEE_ALL_LINK_CPGLOCATIONFEED_REQUEST") as Boolean?) !!
        // Coordinates are used only when `locationId` is null and both longitude and latitude are
        // present. With no location ID and a missing coordinate, the else branch passes a null
        // `locationId`.
        val model = if (tileInfo.locationId == null && tileInfo.longitude != null && tileInfo.latitude != null
        ) {
            // if no location_id, but we have long/lat send that instead
            feedTileManager.getWidgetData(
                getWidgetType(), tileInfo.chainId,
                tileInfo.longitude, tileInfo.latitude, seeAllLink
            )
        } else {
            // for the normal case location_id is not null so we default to location
            feedTileManager.getWidgetData(
                getWidgetType(), tileInfo.locationId,
                tileInfo.chainId, seeAllLink
            )
        }
        // A stored value that is not an `ApiResponse2` becomes null, which `bindViewHolder` treats
        // as still loading.
        return model as? ApiResponse2
    }
}
