package com.melmetro.app.store

import android.content.Context
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.tileViewHolderConfigurators.InlineVideoTileConfigurator
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.video.VideoController
import app.feed.decoration.TileViewHolder

/**
 * Configurator of the storefront video ad tile (type 114) that LargePromoController shows: the
 * inline video tile, which turns to its completed state once LargePromoController hears that the
 * award for the video has arrived.
 */
class VideoAdConfigurator(
    val context: Context,
    videoController: VideoController,
    val accountHelper: AgeVerificationController,
    val notificationCenter: NotificationCenter,
    val urlDispatcher: DeepLinkRouter,
) : InlineVideoTileConfigurator(videoController) {

    /** The holder last bound, so the completed state can be shown on it. */
    private var boundHolder: TileViewHolder? = null

    override fun bindViewHolder(holder: TileViewHolder, tileInfo: TileInfoV2) {
        super.bindViewHolder(holder, tileInfo)
        boundHolder = holder
    }

    override fun onViewRecycled(holder: TileViewHolder) {
        super.onViewRecycled(holder)
        if (boundHolder === holder) boundHolder = null
    }

    /** The video of the bound tile has been watched to its end and awarded. */
    fun onVideoCompleted() {
        showCompletedState(boundHolder)
    }
}
