/*
 * Shows the receipt's total and purchase date for a possibly null scan.
 */
package com.melmetro.receipts.details

import androidx.compose.runtime.Composable
import dorlavel.ReceiptScan

@Composable
internal fun receiptHeaderContent(receiptScan: ReceiptScan?) {
    ReceiptTotalAndPurchaseDate(receipt = receiptScan)
}
