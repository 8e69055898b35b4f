package com.melmetro.receipts.details

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.receipts.ReceiptProductRow
import dorlavel.isFinalized

/**
 * Items-builder for the products LazyColumn.
 *
 * Emits the products header with the recognized-product count, one row per
 * receipt item, and the submitted footer via [addSubmittedFooter] once the
 * receipt is finalized.
 */
internal fun productsListContent(
    state: ReceiptsDetailsScreenState,
    onHeightChanged: (Float) -> Unit,
): LazyListScope.() -> Unit = {
    val productCount = state.receiptScan?.recognizedProducts?.size ?: 0
    productsHeader(productCount, onHeightChanged)
    state.receiptRowItems.forEach { rowItem ->
        item {
            // Each receipt item becomes its own lazy item, so rows are composed only when scrolled
            // into view; the spacer sits inside the item to keep 8dp gaps.
            ReceiptProductRow(product = rowItem)
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
    if (state.receiptScan.isFinalized) {
        // Footer appears only for finalized receipts; a null receiptScan counts as whatever
        // isFinalized returns for null.
        submittedFooter(state.receiptScan)
    }
}
