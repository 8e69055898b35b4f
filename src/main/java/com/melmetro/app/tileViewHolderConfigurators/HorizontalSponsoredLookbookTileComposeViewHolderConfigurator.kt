/*
 * Binds sponsored lookbook tiles in a horizontal row to a Compose view. bindViewHolder builds a
 * LookbookConfiguratorBinding through buildTileModel, sizes the holder's ComposeView to a fixed
 * width, then renders the binding with the themed content lambda. For story tile types the read
 * flag comes from the story manager, and for video tile types it comes from the video controller,
 * which also gates the kick-amount label. Other types keep the defaults.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.view.ViewGroup
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.util.dpToPxRounded
import com.melmetro.app.video.VideoController
import com.melmetro.models.LookbookTileType
import com.melmetro.compose.lookbook.LookbookTile
import com.melmetro.compose.theme.MelmetroTheme
import app.feed.decoration.TileViewHolder
import app.lookbook.model.LookbookConfiguratorBinding
import app.stories.StoryManager

open class HorizontalSponsoredLookbookTileComposeViewHolderConfigurator(
    val context: Context,
    val storiesDataSource: StoryManager,
    val urlDispatcher: DeepLinkRouter?,
    val ageVerificationController: AgeVerificationController,
    val videoController: VideoController,
    val appScreen: AppScreen,
) :
    ComposeTileViewHolderConfigurator<LookbookConfiguratorBinding>() {

    val tag: String = "HorizontalSponsoredLookbookTileComposeViewHolderConfigurator"

    /**
     * Wraps the tile in the app theme and a Material Surface so it draws with themed background
     * and content colors.
     */
    override val content: @Composable ((LookbookConfiguratorBinding) -> Unit) = { binding ->
        MelmetroTheme { Surface { LookbookTile(binding) } }
    }

    override fun bindViewHolder(
        holder: TileViewHolder?,
        tileInfo: TileInfoV2?,
    ) {
        // This runs even when tileInfo is null. RecyclerView never reuses a non-recyclable holder
        // for another position, so the content set here stays with this holder.
        holder?.setIsRecyclable(false)
        tileInfo?.also {
            val model = buildTileModel(tileInfo, holder)
            // The holder's own compose view (composeView is the last one created).
            val tileView = holder?.itemView?.findViewById<ComposeView>(R.id.view_holder_compose_view) ?: composeView
            tileView?.also {
                val params = it.layoutParams
                params?.also {
                    // Fixed card width is 168 dp rounded to whole pixels, for example 504 px at
                    // density 3.0. The height follows the composed content.
                    it.width = 168.dp.value.dpToPxRounded()
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                // Assigning the params back makes the view request a new layout with the changed
                // size.
                it.layoutParams = params
            }
            tileView?.setContent {
                content(model)
            }
        }
    }

    /**
     * Builds the tile data model from the data.
     */
    fun buildTileModel(
        tileInfo: TileInfoV2?,
        holder: TileViewHolder?,
    ): LookbookConfiguratorBinding {
        val title = tileInfo!!.title
        val imageUrl = tileInfo.mainImageUrl
        val subTitle = tileInfo.subtitle
        // These defaults apply to any type not matched below: an empty label, type None, and
        // unread.
        var kickAmountString = ""
        var mediaTileType = LookbookTileType.None
        var readState = false
        when (tileInfo.type) {
            // Sponsored story tile types
            76, 79, 77, 80 -> {
                // Story read state is looked up by the token's cache key. Without a token the tile
                // stays unread.
                tileInfo.token?.also { token ->
                    readState = storiesDataSource.isStoryRead(token.cacheKey)
                }
            }

            // Sponsored video tile types
            75, 78, -999 -> {
                mediaTileType = LookbookTileType.Video
                // The video counts as read if it was skipped, has no id, or has a pending request.
                // Any one of these suppresses the kick label below.
                readState =
                    videoController.isVideoSkipped(tileInfo.videoId) || TypeUtils.isNullOrEmpty(tileInfo.videoId) || videoController.isRequestPending(
                        tileInfo.videoId
                    )
                if (TypeUtils.isNonZero(tileInfo.kickAmount) && !readState) {
                    // The plural form is chosen by kickAmount converted to Int, while the
                    // unconverted value fills the format argument.
                    kickAmountString = context.resources.getQuantityString(
                        R.plurals.common_kick_amount_value,
                        tileInfo.kickAmount.toInt(),
                        tileInfo.kickAmount,
                    )
                }
            }
        }
        return LookbookConfiguratorBinding(
            title,
            imageUrl,
            subTitle,
            kickAmountString,
            mediaTileType,
            readState,
        )
    }
}
