/*
 * Holds the details screen state; every field has a default, so a no-argument instance has no
 * scan, no rows and no loading or error flag.
 */
package com.melmetro.receipts.details

import dorlavel.ReceiptScan

data class ReceiptsDetailsScreenState(
    val showAwardingAnimation: Boolean = false,
    val receiptScan: ReceiptScan? = null,
    val receiptRowItems: List<ReceiptRowItem> = emptyList(),
    val networkLoading: Boolean = false,
    val networkError: Boolean = false,
    val submissionError: Boolean = false,
)
