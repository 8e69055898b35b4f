/*
 * Binds a full-width promo tile, logs its impression and, through the age verification controller,
 * opens the promo link when the tile is tapped. bindViewHolder hands the tile data and this
 * configurator to the layout binding. showAgeGate opens the link only through the callback it
 * gives the controller, which calls openPromoLink.
 */
package com.melmetro.app.tileViewHolderConfigurators

import android.view.View
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import app.databinding.PromoSimpleTileBinding
import analytics.EventData
import app.feed.decoration.TileViewHolder

open class PromoSimpleTileConfigurator(val ageVerificationController: AgeVerificationController) :
    AspectRatioTileConfigurator() {

    fun openPromoLink(tileInfo: TileInfoV2, tileView: View) {
        val analyticsData = HashMap<String, String>()
        analyticsData["origin_element"] = "19"
        analyticsData["origin_element_id"] = tileInfo.promoUnitId

        // Each step of the router chain is null-checked, so when there are no screen globals, no
        // URL handler or no router, the tap does nothing.
        SKApp.getInstance().screenGlobals?.urlHandler?.createRouter()?.dispatch(
            tileInfo.skLink,
            analyticsData
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.promo_simple_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)
        val binding = viewHolder.getBinding() as PromoSimpleTileBinding

        binding.setTileInfo(tileInfo)
        binding.setConfigurator(this)
        // The root view must implement ViewLoggable, or this cast throws.
        logPromoImpression(binding.root as ViewLoggable, tileInfo)
    }

    fun showAgeGate(view: View, tileInfo: TileInfoV2) {
        ageVerificationController.onTileClick(
            tileInfo, view,
            { tileView -> openPromoLink(tileInfo, tileView) },
            null
        )
    }

    /**
     * Builds event 19/4 with the tile's list position and its banner and chain ids. It then adds
     * the shared event coordinators plus the tile's tracking URL and viewability details, and
     * binds all of it to the view for impression logging.
     */
    fun logPromoImpression(view: ViewLoggable, tileInfo: TileInfoV2) {
        // impression logging
        val logData = EventData(19, 4).apply {
            setHorizontalListDataPos(tileInfo.dataPos)
            setBannerId(tileInfo.promoUnitId)
            setChainId(tileInfo.chainId)
            // The layout version is added only when the tile has one.
            tileInfo.layoutVersion?.let { setNusbLayoutVersion(it) }
        }

        val logElementParams = ViewLoggable.LogElementParams()
        applyEventCoordinators(logElementParams)

        logElementParams.trackingKey = tileInfo.trackingUrl
        logElementParams.trackingDetails = tileInfo.viewabilityTrackingDetails
        view.bindElement(logData, eventLogger, logElementParams)
    }
}
