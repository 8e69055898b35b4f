/*
 * Binds the promo receipt tile: it spans the full width and gives the binding the tile and this
 * configurator. After layout it scales the receipt to the tile width, then logs the promo
 * impression.
 */
package com.melmetro.app.tileViewHolderConfigurators

import app.databinding.PromoReceiptKickTileBinding
import app.feed.decoration.TileViewHolder
import android.view.View
import com.melmetro.app.R
import com.melmetro.app.account.AgeVerificationController
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.logging.ViewLoggable
import com.melmetro.app.util.dpToPx

class PromoReceiptKickTileConfigurator(ageVerificationController: AgeVerificationController) :
    PromoSimpleTileConfigurator(ageVerificationController) {

    override fun getLayoutId(): Int {
        return R.layout.promo_receipt_kick_tile
    }

    override fun bindViewHolder(viewHolder: TileViewHolder, tileInfo: TileInfoV2) {
        setFullSpan(viewHolder)
        // The cast requires the holder's binding to come from promo_receipt_kick_tile, or it
        // throws ClassCastException.
        val binding: PromoReceiptKickTileBinding = viewHolder.getBinding() as PromoReceiptKickTileBinding
        binding.setTileInfo(tileInfo)
        binding.setConfigurator(this)
        // Posted so the item view has been laid out; before layout its width is 0, which would
        // scale the receipt to nothing. E.g. a 720px tile with dpToPx(320) returning 960 gives
        // 0.75.
        binding.scaleLayout.post {
            // scale the receipt to the tile width, relative to a 320dp layout width
            val scaleFactor = viewHolder.itemView.width.toFloat() / dpToPx(320).toFloat()
            val receiptView: View = binding.scaleLayout
            receiptView.scaleX = scaleFactor
            receiptView.scaleY = scaleFactor
        }
        logPromoImpression(binding.root as ViewLoggable, tileInfo)
    }
}
