package com.melmetro.receipts.details

/**
 * Loads the receipt with the given [id] into [ReceiptsDetailsViewModel].
 */
internal suspend fun loadReceiptOnce(
    model: ReceiptsDetailsViewModel,
    id: Long,
) {
    // Suspends until the view model's loadReceipt returns.
    model.loadReceipt(id)
}
