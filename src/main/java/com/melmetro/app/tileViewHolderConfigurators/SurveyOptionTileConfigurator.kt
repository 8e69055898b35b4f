/*
 * Binds one option row of a survey list: its text, a checkmark for a saved choice, and a click
 * handler. The click reports the row's adapter position and tile to the listener set through
 * setOptionClickListener. Clicks that happen before a listener is set are dropped.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import app.feed.decoration.TileViewHolder

class SurveyOptionTileConfigurator : TileViewHolderConfigurator() {

    val transitionDurationMs = 100L

    interface OptionClickListener {
        fun onOptionClick(index: Int, tileInfo: TileInfoV2)
    }

    override fun getLayoutId(): Int {
        return R.layout.first_use_personalization_survey_option_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)

        val itemView = viewHolder.itemView as ConstraintLayout
        // Shortens the layout's change animation to 100 ms when the root has a LayoutTransition;
        // without one, nothing changes.
        itemView.layoutTransition?.setDuration(transitionDurationMs)

        viewHolder.findTextView(R.id.title).text = tileInfo.descriptionText
        // isSaved is nullable, so null counts as not saved and hides the checkmark.
        viewHolder.findView(R.id.checkmark).visibility = if (tileInfo.isSaved == true) View.VISIBLE else View.GONE

        tileInfo.tileGroupType?.let { tileGroupType ->
            if (tileGroupType == 3) {
                // Group type 3 removes only the bottom padding and keeps the other three sides as
                // laid out.
                viewHolder.itemView.setPadding(
                    viewHolder.itemView.paddingLeft,
                    viewHolder.itemView.paddingTop,
                    viewHolder.itemView.paddingRight,
                    0
                )
            }
        }

        viewHolder.itemView.setOnClickListener { view -> onItemClicked(this, viewHolder, tileInfo, view) }
    }

    private var clickListener: OptionClickListener? = null

    fun onItemClicked(configurator: SurveyOptionTileConfigurator, viewHolder: TileViewHolder, tileInfo: TileInfoV2, view: View) {
        // Uses the adapter position at click time rather than at bind time, so the index stays
        // correct after items above the row move.
        configurator.clickListener?.onOptionClick(viewHolder.getAdapterPosition(), tileInfo)
    }

    fun setOptionClickListener(onClickListener: OptionClickListener) {
        clickListener = onClickListener
    }
}
