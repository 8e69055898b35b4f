package com.melmetro.app.store.storefrontvideo

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.tileViewHolderConfigurators.ComposableSingleTileViewHolderConfigurator
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.toVideoData
import com.melmetro.compose.theme.AppTheme
import com.melmetro.video.OTTVideoItemView
import app.feed.decoration.TileViewHolder

class OwnTheTripVideoTileComposeViewHolderConfigurator(
    val urlDispatcher: DeepLinkRouter?,
) : ComposableSingleTileViewHolderConfigurator() {
    private var tileInfo: TileInfoV2? = null

    // Set by hideVideo: the tile keeps its place in the list but draws no video.
    private var videoHidden by mutableStateOf(false)

    override fun bindViewHolder(
        viewHolder: TileViewHolder?,
        tileInfo: TileInfoV2?,
    ) {
        // Bound tiles take the full span of the grid, and recycling is turned off, so this holder
        // keeps its own composed video view.
        this.setFullSpan(viewHolder)
        viewHolder?.setIsRecyclable(false)
        // The composable reads this field when it runs, so whatever tile was bound last is what
        // gets drawn.
        this.tileInfo = tileInfo
    }

    override val content: @Composable () -> Unit get() = composable

    private val composable: @Composable () -> Unit =
        @Composable {
            AppTheme {
                Surface {
                    // Nothing is drawn until a tile has been bound.
                    tileInfo?.takeIf { !videoHidden }?.let {
                        OTTVideoItemView(videoData = it.toVideoData(), onClick = ::onClick)
                    }
                }
            }
        }

    /**
     * Hides the video once its kicks are awarded; the tile itself stays in the list.
     */
    fun hideVideo() {
        videoHidden = true
    }

    /**
     * Nothing happens when no router was given, since the link is dropped.
     */
    fun onClick(skLink: String) {
        urlDispatcher?.handleUrl(skLink)
    }
}
