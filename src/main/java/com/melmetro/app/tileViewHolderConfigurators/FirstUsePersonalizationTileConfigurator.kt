/*
 * Binds a first-use personalization option tile: a title, a checkmark for saved options, a dimmed
 * look and ignored taps for disabled ones, and a category icon picked from the tile's taxonomy id.
 * bindViewHolder clears the image view, then sets a bundled icon when getCategoryIconRes finds a
 * match. bindImage loads the remote main image into that same view as a rounded crop. Taps go to
 * whatever OnItemClickListener was last passed to setItemClickListener, and onViewRecycled clears
 * the image view.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.animation.LayoutTransition
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.GlideApp
import com.melmetro.app.util.TypeUtils
import app.feed.decoration.TileViewHolder

class FirstUsePersonalizationTileConfigurator : TileViewHolderConfigurator() {

    /**
     * Side of the square image in dp; bindImage converts it, and half of it, to pixels for the
     * load size and the corner radius.
     */
    private val imageSizeDp = 88

    private val transitionDuration = 100L
    private var itemClickListener: OnItemClickListener? = null

    override fun onViewRecycled(viewHolder: TileViewHolder) {
        clearImage(viewHolder, R.id.main_image)
    }

    override fun getLayoutId(): Int {
        return R.layout.first_use_personalization_option_tile
    }

    override fun bindImage(viewHolder: TileViewHolder, tileInfo: TileInfoV2?) {
        // Without a non-empty URL nothing is loaded, and the view keeps whatever image it already
        // has.
        if (tileInfo != null && !TypeUtils.isNullOrEmpty(tileInfo.mainImageUrl)) {
            val view = viewHolder.findImageView(R.id.main_image)
            val imageSize = FrameConfigurator.viewDipsToPixels(imageSizeDp, view)
            // Half the side as the radius rounds the square crop into a circle: an 88 dp side gets
            // a 44 dp radius.
            val cornerRadius = FrameConfigurator.viewDipsToPixels(imageSizeDp / 2, view)
            // CenterCrop runs before RoundedCorners, so the bitmap is cut to the override square
            // first and only then rounded.
            GlideApp.with(viewHolder.itemView).asBitmap().load(tileInfo.mainImageUrl).override(imageSize).transforms(
                com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius)
            ).into(view)
        }
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        // The cast throws if the layout root isn't a ConstraintLayout; a root without a
        // LayoutTransition is left unchanged.
        val layoutTransition: LayoutTransition? = (viewHolder.itemView as ConstraintLayout).layoutTransition
        if (layoutTransition != null) {
            layoutTransition.setDuration(transitionDuration)
        }

        // Only an explicit true dims the tile; null counts as enabled.
        viewHolder.itemView.alpha = if (tileInfo.isDisabled == true) 0.4f else 1.0f

        viewHolder.findTextView(R.id.title).text = tileInfo.title

        val checkView = viewHolder.findView(R.id.checkmark)

        checkView.visibility = if (tileInfo.isSaved == true) View.VISIBLE else View.GONE
        viewHolder.itemView.setOnClickListener {
            // The flag is checked at tap time on the tile captured at bind, so disabled tiles
            // swallow taps; adapterPosition is also read when tapped.
            if (tileInfo.isDisabled != true) {
                itemClickListener?.onItemClick(viewHolder.adapterPosition, tileInfo)
            }
        }

        // Cleared first so a recycled view never keeps the previous tile's icon when this tile's
        // id has no match.
        viewHolder.findImageView(R.id.main_image).setImageDrawable(null)

        val iconRes = getCategoryIconRes(tileInfo.taxonomyNodeId)
        if (iconRes >= 0) {
            viewHolder.findImageView(R.id.main_image).setImageResource(iconRes)
        }

    }

    fun getCategoryIconRes(taxonomyId: String?): Int {
        if (taxonomyId == null) {
            return -1
        }

        // Keys are compared as whole strings, so a comma-joined list matches only a tile id that
        // equals that exact list, not one of its members; anything else gives the -1 sentinel.
        return when (taxonomyId) {
            "17404550003" -> {
                R.drawable.first_use_category_cooking
            }
            "17892291498" -> {
                R.drawable.first_use_category_women
            }
            "17892291505" -> {
                R.drawable.first_use_category_men
            }
            "17892291503,17404550001" -> {
                R.drawable.first_use_category_fitness
            }
            "30343160000,30343160001" -> {
                R.drawable.first_use_category_travel
            }
            "17892291499,17404550005,17892291497,17892291501" -> {
                R.drawable.first_use_category_home
            }
            "17892291504" -> {
                R.drawable.first_use_category_electronics
            }
            "17404550006" -> {
                R.drawable.first_use_category_beauty
            }
            "17892291496,17892291506,17404550000,17892291502" -> {
                R.drawable.first_use_category_kids
            }

            else -> -1
        }
    }

    /**
     * Replaces any earlier listener; until one is set, taps on enabled tiles do nothing.
     */
    fun setItemClickListener(onClickListener: OnItemClickListener) {
        this.itemClickListener = onClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(index: Int, tileInfo: TileInfoV2)
    }
}
