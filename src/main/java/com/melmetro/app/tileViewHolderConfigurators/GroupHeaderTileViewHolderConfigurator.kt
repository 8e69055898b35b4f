/*
 * Binds a full-width group header tile: bindViewHolder sets the title, shows or collapses the
 * subtitle, clears and hides the main image, and attaches view logging to the item view. bindImage
 * loads the main image with Glide only when the tile has a non-blank URL and makes the view
 * visible again. Because binding hides the image, it only stays visible if bindImage runs after
 * bindViewHolder. Recycling clears the same image view.
 */
package com.melmetro.app.tileViewHolderConfigurators

import analytics.EventData
import android.view.View
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.TypeUtils
import app.util.TypeMapper
import app.feed.decoration.TileViewHolder

open class GroupHeaderTileViewHolderConfigurator : TileViewHolderConfigurator() {
    companion object {
        /**
         * Both values are in dips and go through FrameConfigurator.viewDipsToPixels against the
         * image view before Glide sees them.
         */
        const val MAIN_IMAGE_RADIUS: Int = 20
        const val MAIN_IMAGE_SIZE: Int = 40
    }

    override fun getLayoutId(): Int {
        return R.layout.group_header_v4
    }

    override fun bindImage(viewHolder: TileViewHolder, tileInfo: TileInfoV2?) {
        // A null tile or a blank URL leaves the image view untouched.
        if ((tileInfo != null) && !TypeUtils.isBlank(tileInfo.mainImageUrl)) {
            val imageView = viewHolder.findImageView(R.id.main_image)
            imageView.visibility = View.VISIBLE

            val imageSize: Int = FrameConfigurator.viewDipsToPixels(
                MAIN_IMAGE_SIZE,
                imageView
            )
            // Despite the variable name, this value becomes the corner radius for RoundedCorners,
            // not a blur.
            val blurRadius: Int = FrameConfigurator.viewDipsToPixels(
                MAIN_IMAGE_RADIUS,
                imageView
            )
            // The request is scoped to the item view. Override fixes the decoded size to imageSize
            // square. The transforms run in order: center crop first, then rounded corners on the
            // cropped result.
            GlideApp.with(viewHolder.itemView)
                .load(tileInfo.mainImageUrl)
                .override(imageSize)
                .transforms(
                    CenterCrop(),
                    RoundedCorners(blurRadius)
                )
                .into(imageView)
        }
    }

    /**
     * Recycling routes through clearImage for the main image id, the only image this tile loads.
     */
    override fun onViewRecycled(viewHolder: TileViewHolder) {
        clearImage(viewHolder, R.id.main_image)
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)
        val titleField = viewHolder.findTextView(R.id.section_header_title)
        val subtitleField = viewHolder.findTextView(R.id.section_header_subtitle)
        val mainImageView = viewHolder.findImageView(R.id.main_image)
        titleField.text = tileInfo.title
        // Blank subtitles use GONE rather than INVISIBLE, so they take no layout space.
        if (!TypeUtils.isBlank(tileInfo.subtitle)) {
            subtitleField.text = tileInfo.subtitle
            subtitleField.visibility = View.VISIBLE
        } else {
            subtitleField.visibility = View.GONE
        }

        // The image is cleared and hidden on every bind, so a reused holder keeps no picture from
        // an earlier tile when the new tile has no URL.
        mainImageView.setImageDrawable(null)
        mainImageView.visibility = View.GONE

        val eventData = EventData(110, 4)
        eventData.verticalListDataPos = tileInfo.dataPos
        eventData.widgetId = tileInfo.widgetId
        // The widget type is only set when the tile has one, after TypeMapper turns it into a
        // code.
        tileInfo.widgetType?.let { eventData.widgetType = TypeMapper.mapTypeToCode(it) }
        val params = ViewLoggable.LogElementParams()
        applyEventCoordinators(params)
        params.headerView = viewHolder.itemView
        // The holder's layout position at bind time is logged as the action id.
        params.actionId = viewHolder.layoutPosition
        // The item view must implement ViewLoggable or this cast throws.
        val gridEntry = viewHolder.itemView as ViewLoggable
        gridEntry.bindElement(eventData, eventLogger, params)
    }
}
