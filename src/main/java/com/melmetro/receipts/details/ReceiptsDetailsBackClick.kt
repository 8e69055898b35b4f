package com.melmetro.receipts.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import dorlavel.isFinalized

/**
 * Click handler: once the receipt is finalized it hands off via [onDone],
 * otherwise it sets [cancelVisible] to true.
 */
internal fun receiptsDetailsPrimaryClick(
    onDone: () -> Unit,
    uiState: State<ReceiptsDetailsScreenState>,
    cancelVisible: MutableState<Boolean>,
): () -> Unit = {
    if (uiState.value.receiptScan.isFinalized) {
        // Finalized receipts close directly; otherwise the cancel dialog is shown instead.
        onDone()
    } else {
        cancelVisible.value = true
    }
}
