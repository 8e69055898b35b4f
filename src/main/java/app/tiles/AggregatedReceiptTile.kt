/*
 * Binds one aggregated receipt row in the kicks activity list. bindViewHolder lets the base binder
 * fill the shared fields and kick amount. It then attaches a click listener holding the tile's
 * link, colors the row by tile type, and shows or hides the flag text. bindImage loads the main
 * image as a rounded square. Clicks go to the injected router and do nothing when it is null.
 */
package app.tiles

import android.graphics.Color
import android.view.View
import app.feed.decoration.TileViewHolder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.url.DeepLinkRouter
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.StringUtils
import com.melmetro.app.widget.SKTextView

// Aggregated receipt tile in the kicks activity list.
class AggregatedReceiptTile(private val urlDispatcher: DeepLinkRouter?) : KicksTileBinder() {
    /**
     * Overwritten on every bind, so it holds only the last bound tile's link; each listener copies
     * the link at bind time, so every row keeps its own.
     */
    private var linkUrl: String? = null

    override fun getLayoutId(): Int {
        return R.layout.kicks_activity_aggregated_receipt_item
    }

    /**
     * Nothing loads when the tile or its image URL is null or empty, so the image view keeps
     * whatever it showed before.
     */
    override fun bindImage(viewHolder: TileViewHolder, tileInfoV2: TileInfoV2?) {
        // Load the tile's main image with rounded corners.
        if (tileInfoV2 != null && !StringUtils.isNullOrEmpty(tileInfoV2.mainImageUrl)) {
            val imageView = viewHolder.findImageView(R.id.ka_image)
            // Both the size and the corner radius are given in dp and converted to pixels against
            // the image view.
            val imageSizePixels: Int =
                FrameConfigurator.viewDipsToPixels(ICON_SIZE_DP, imageView)
            val imageCornerRadiusPixels: Int =
                FrameConfigurator.viewDipsToPixels(5, imageView)
            // The request is tied to the row's item view, and override with a single value sizes
            // the image to that many pixels in both width and height before the rounded corners
            // are applied.
            GlideApp.with(viewHolder.itemView)
                .load(tileInfoV2.mainImageUrl)
                .override(imageSizePixels)
                .transform(RoundedCorners(imageCornerRadiusPixels))
                .into(imageView) // 36 * 36

        }
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tile: TileInfoV2) {
        // The base binder fills the shared fields before the type-specific colors below are set.
        super.bindViewHolder(viewHolder, tile)
        super.bindKickAmount(viewHolder, tile)

        linkUrl = tile.skLink
        val activityContainer = viewHolder.findView(R.id.activity_container)
        // The listener takes its own copy of the link now, so a later bind of another tile does
        // not change where this row leads.
        activityContainer.setOnClickListener(LinkClickListener(linkUrl))
        val dateText = viewHolder.findView(R.id.ka_date_available) as SKTextView
        val title = viewHolder.findView(R.id.ka_activity_text) as SKTextView
        val kicksCount = viewHolder.findView(R.id.ka_kicks_count) as SKTextView
        val kicksLabel = viewHolder.findView(R.id.ka_kicks_label) as SKTextView
        val kicksText = viewHolder.findView(R.id.ka_kicks_text) as SKTextView

        val context = activityContainer.context
        // Tile type 55 uses the gray scheme, type 54 the white and blue one.
        when (tile.type) {
            55 -> {
                activityContainer.setBackgroundColor(context.resources.getColor(R.color.gray_1_of_7))
                title.setTextColor(context.resources.getColor(R.color.gray_4_of_7))
                kicksCount.setTextColor(context.resources.getColor(R.color.gray_4_of_7))
                kicksLabel.setTextColor(context.resources.getColor(R.color.gray_4_of_7))
                kicksText.setTextColor(context.resources.getColor(R.color.gray_4_of_7))
            }
            54 -> {
                activityContainer.setBackgroundColor(Color.WHITE)
                title.setTextColor(context.resources.getColor(R.color.gray_6_of_7))
                kicksCount.setTextColor(context.resources.getColor(R.color.blue_0_152_214))
                kicksLabel.setTextColor(context.resources.getColor(R.color.blue_0_152_214))
                kicksText.setTextColor(context.resources.getColor(R.color.blue_0_152_214))
            }
        }

        // Show the flag text in the date view, or hide the view when there is none.
        if (StringUtils.isNullOrEmpty(tile.flagText)) {
            // A null or empty flag text hides the date view with GONE, so it takes no space in the
            // row.
            dateText.visibility = View.GONE
        } else {
            dateText.text = tile.flagText
            dateText.visibility = View.VISIBLE
        }
    }

    /**
     * With a null router the click is ignored; a null link is still passed to the router as is.
     */
    inner class LinkClickListener(val link: String?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (urlDispatcher != null) {
                urlDispatcher.handleUrl(link)
            }
        }
    }

    companion object {
        private const val COLUMN_SPAN = 3
        /**
         * Width and height in dp for the main image, applied through the override in bindImage.
         */
        private const val ICON_SIZE_DP = 36
        private const val TILE_NAME = "Aggregated Receipt Tile"
    }
}
