package com.melmetro.app.feed

import app.feed.decoration.TileViewHolder
import com.melmetro.app.fetchers.api.skapi.TileInfoV2

/**
 * A screen that draws one tile of its own feed itself (tile type FeedAdapter.TILE_TYPE_FEED_TILE_HOST):
 * it gives the layout of that tile and binds it.
 */
interface FeedTileHost {
    fun getHostedTileLayoutId(): Int

    fun bindHostedTile(holder: TileViewHolder, tileInfo: TileInfoV2)
}

/**
 * Hands the hosted tile's layout and binding to the screen that hosts it.
 */
class FeedTileHostConfigurator(private val host: FeedTileHost) :
    com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator() {
    override fun getLayoutId(): Int = host.getHostedTileLayoutId()

    override fun bindViewHolder(holder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(holder)
        host.bindHostedTile(holder, tileInfo)
    }
}
