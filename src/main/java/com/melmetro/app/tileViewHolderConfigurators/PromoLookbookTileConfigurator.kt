/*
 * Binds a full-span promo lookbook tile through data binding and opens the lookbook on request.
 * bindViewHolder hands the tile and this configurator to the binding, lays a top-to-bottom
 * gradient over the cover and registers the container for view logging. openLookbook either
 * dispatches the tile's own link or builds a screen link to one of two lookbook screens from the
 * tile's token. It does nothing once the router has been garbage-collected.
 */
package com.melmetro.app.tileViewHolderConfigurators

import analytics.EventData
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.lookbooks.BrandedLookbookScreen
import com.melmetro.app.lookbooks.LookbookScreen
import com.melmetro.app.url.DeepLinkRouter
import app.databinding.PromoSimpleLookbookTileBinding
import gradient.GradientBackgroundDrawable
import java.lang.ref.WeakReference
import java.util.HashMap
import app.feed.decoration.TileViewHolder

class PromoLookbookTileConfigurator(urlDispatcher: DeepLinkRouter) : AspectRatioTileConfigurator() {

    private val lookbookPaddingTop = 32

    private val lookbookPaddingBottom = 19
    /**
     * Held weakly, so this configurator doesn't keep the router alive; openLookbook checks it for
     * null on each call.
     */
    private val urlDispatcherRef = WeakReference(urlDispatcher)

    override fun getLayoutId(): Int {
        return R.layout.promo_simple_lookbook_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)

        var binding = viewHolder.getBinding() as PromoSimpleLookbookTileBinding
        binding.setTileInfo(tileInfo)
        binding.setConfigurator(this)

        // A fresh drawable is built on each bind from the gradient's current start and end colors.
        binding.lookbookCover.foreground = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(GradientBackgroundDrawable.getStartColor(), GradientBackgroundDrawable.getEndColor()))

        val eventData = EventData(126, 4)
        eventData.setHorizontalListDataPos(tileInfo.dataPos)
        eventData.setStoryId(tileInfo.token?.entityId)
        eventData.setTileGroupType(tileInfo.tileGroupType)
        val params = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        params.trackingKey = tileInfo.trackingUrl
        binding.container.bindElement(eventData, eventLogger, params)
    }

    /**
     * Paired with getRatioHeight this yields 19 for width against 32 for height, so the ratio is
     * taller than wide.
     */
    override fun getRatioWidth(): Int {
        return lookbookPaddingBottom
    }

    override fun getRatioHeight(): Int {
        return lookbookPaddingTop
    }

    fun openLookbook(view: View, tileInfo: TileInfoV2) {
        val dispatcher = urlDispatcherRef.get() ?: return
        val params = HashMap<String, String>()
        // The origin element goes out on every path, whether the tile's own link or a built screen
        // link is used.
        params["origin_element"] = "126"
        val skLink = tileInfo.skLink
        if (skLink != null) {
            dispatcher.dispatch(skLink, params)
        } else {
            val token = tileInfo.token
            // Only an image size of exactly 1 picks the branded screen; null or any other value
            // opens the plain lookbook screen with the same three story parameters.
            if (tileInfo.lookbookTileImageSize != null && tileInfo.lookbookTileImageSize == 1) {
                params["story_cache_key"] = token.cacheKey
                params["story_cache_version"] = token.cacheVersion
                params["story_id"] = token.entityId
                val destination = ScreenLink(DetailsActivity::class.java, BrandedLookbookScreen::class.java, params).toUriString()
                dispatcher.handleUrl(destination)
            } else {
                params["story_cache_key"] = token.cacheKey
                params["story_cache_version"] = token.cacheVersion
                params["story_id"] = token.entityId
                val destination = ScreenLink(DetailsActivity::class.java, LookbookScreen::class.java, params).toUriString()
                dispatcher.handleUrl(destination)
            }
        }
    }

}
