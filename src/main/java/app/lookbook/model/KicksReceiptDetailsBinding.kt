package app.lookbook.model

import app.model.kickrate.KickRateValue

/**
 * view binding for kicks receipts
 */
data class KicksReceiptDetailsBinding(
    val title: String = "",
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val kickAmountText: String = "",
    val quantity: Int = 0,
    val flagReason: String? = null,
    val isRetailerReceipt: Boolean = false,
    val receiptStatus: LookbookState = LookbookState.ErrorState,
    val hideQuantity : Boolean = false,
    val quantityAwarding : KickRateValue = KickRateValue.KickRateEmpty
)
