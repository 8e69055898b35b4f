/*
 * Binds a full-span tile that renders the tile's footer text as HTML with tappable links, then
 * registers the tile for view logging. bindViewHolder fills the text and then calls logTileView,
 * which builds the event data and logging parameters from the tile and hands them to the item
 * view.
 */
package com.melmetro.app.tileViewHolderConfigurators

import analytics.EventData
import android.text.method.LinkMovementMethod
import com.melmetro.app.R
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import androidx.core.text.HtmlCompat
import app.feed.decoration.TileViewHolder

class OfferDetailsTileConfigurator : TileViewHolderConfigurator() {

    override fun getLayoutId(): Int {
        return R.layout.offer_details_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)
        // Flag 0 is the legacy HTML mode; setting LinkMovementMethod on the next line lets taps on
        // the resulting link spans open their targets.
        viewHolder.findTextView(R.id.detail_text_view).text = HtmlCompat.fromHtml(tileInfo.footerText, 0)
        viewHolder.findTextView(R.id.detail_text_view).movementMethod = LinkMovementMethod.getInstance()

        logTileView(viewHolder, tileInfo)
    }

    /**
     * Binds view tracking to the item view, whose class must implement ViewLoggable or the cast
     * throws.
     */
    fun logTileView(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        val eventData = EventData(338, 3)
        // The adapter position read at bind time serves both as the vertical list position here
        // and as the action id below.
        eventData.setVerticalListDataPos(viewHolder.adapterPosition)

        val logElementParams = ViewLoggable.LogElementParams()
        applyEventCoordinators(logElementParams)
        logElementParams.headerView = viewHolder.itemView
        logElementParams.actionId = viewHolder.adapterPosition
        logElementParams.trackingDetails = tileInfo.viewabilityTrackingDetails
        logElementParams.trackingKey = tileInfo.trackingUrl
        (viewHolder.itemView as ViewLoggable).bindElement(eventData, eventLogger, logElementParams)
    }

}
