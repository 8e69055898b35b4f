/*
 * Renders one receipt-details tile with Compose by turning a TileInfoV2 into a
 * KicksReceiptDetailsBinding and handing it to the ReceiptDetails composable. bindViewHolder lets
 * the base class bind first, then builds the binding and sets it as the content of composeView.
 */
package com.melmetro.app.activities

import androidx.compose.runtime.Composable
import com.melmetro.app.fetchers.api.skapi.TileInfoV2
import com.melmetro.app.remoteconfig.MelmetroRemoteConfig
import com.melmetro.app.tileViewHolderConfigurators.ComposeTileViewHolderConfigurator
import app.lookbook.model.KicksReceiptDetailsBinding
import app.lookbook.model.LookbookState
import app.feed.decoration.TileViewHolder
import com.melmetro.compose.kickactivity.ReceiptDetails

class KicksActivityReceiptDetailsViewHolderConfigurator(
    val remoteConfig: MelmetroRemoteConfig
) : ComposeTileViewHolderConfigurator<KicksReceiptDetailsBinding>() {

     override val content: @Composable (KicksReceiptDetailsBinding) -> Unit =
        { receiptDetails: KicksReceiptDetailsBinding ->
            ReceiptDetails(model = receiptDetails)
        }


    override fun bindViewHolder(viewHolder: TileViewHolder?, tileInfo: TileInfoV2?) {
        super.bindViewHolder(viewHolder, tileInfo)
        // A null tile leaves whatever the base bind produced and sets no content.
        if (tileInfo == null) return
        val receiptDetails = buildReceiptDetails(tileInfo, viewHolder)
        // When composeView is null the binding is built but nothing is shown.
        composeView?.setContent {
            content(receiptDetails)
        }
    }

    private fun buildReceiptDetails(tileInfo: TileInfoV2, viewHolder: TileViewHolder?): KicksReceiptDetailsBinding {
        // Tile types 57 and 56 have their own states, every other type falls back to the third one
        val state: LookbookState = when {
            tileInfo.type != null && tileInfo.type == 57 -> LookbookState.LoadingState
            tileInfo.type != null && tileInfo.type == 56 -> LookbookState.SuccessState
            else -> LookbookState.ErrorState
        }

        // A numeric kickAmount wins over the preformatted text; for example, 120 becomes "120
        // kicks", and kickAmountText is used only when kickAmount is null.
        val kickAmountText: String =
            tileInfo.kickAmount?.let { kickAmount -> "$kickAmount kicks" }
                ?: tileInfo.kickAmountText

        val title: String = tileInfo.title
        val date: String? = tileInfo.subtitle
        val imageUrl: String? = tileInfo.mainImageUrl
        // A missing quantity is passed on as 0.
        val quantity: Int = tileInfo.quantity ?: 0
        val flagText: String? = tileInfo.flagText
        val isRetailerReceipt: Boolean = tileInfo.isRetailerReceipt

        // The binding gets the negation of the remote flag, so a true isQuantityLabelPlacedAtEdge
        // gives receiptLabelsOnEdge = false.
        val receiptLabelsOnEdge = !remoteConfig.isQuantityLabelPlacedAtEdge()

        return KicksReceiptDetailsBinding(
            title ,
            date,
            imageUrl,
            kickAmountText,
            quantity,
            flagText,
            isRetailerReceipt,
            state,
            receiptLabelsOnEdge

        )
    }
}
