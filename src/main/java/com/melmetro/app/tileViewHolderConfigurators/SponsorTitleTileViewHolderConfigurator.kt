/*
 * Binds a lookbook tile that also shows a sponsor subtitle. It extends `HeightCalculator`, uses
 * the horizontal lookbook layout and adds one step after the base `bindTileViews`: it fills and
 * shows `sponsor_title` when the tile has a subtitle and hides it otherwise.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.content.Context
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.video.VideoController
import app.stories.StoryManager
import app.feed.decoration.TileViewHolder

/**
 * Every constructor argument is asserted non-null with `!!`, so passing null for any of them
 * throws `NullPointerException`.
 */
open class SponsorTitleTileViewHolderConfigurator(context: Context?, storiesDataSource: StoryManager?, dispatcher: DeepLinkRouter?, ageVerificationController: AgeVerificationController?, videoController: VideoController?, appScreen: AppScreen?) : HeightCalculator(context!!, storiesDataSource!!, dispatcher!!, ageVerificationController!!, videoController!!, appScreen!!) {

    override fun getLayoutId(): Int {
        return R.layout.horizontal_lookbook_tile
    }

    override fun bindTileViews(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        super.bindTileViews(viewHolder, tileInfo)
        val subtitle = viewHolder.findTextView(R.id.sponsor_title)
        // A layout without `sponsor_title` is left unchanged.
        if (subtitle != null) {
            if (!TypeUtils.isEmpty(tileInfo.subtitle)) {
                subtitle.text = tileInfo.subtitle
                subtitle.visibility = View.VISIBLE
            } else {
                // Hiding the view on an empty subtitle keeps a recycled view from showing the
                // previous tile's text.
                subtitle.visibility = View.GONE
            }
        }
    }
}
