/*
 * Holds the capture screen's loading, error, receipt scan and tutorial-seen flags.
 */
package com.melmetro.receipts.capture

import dorlavel.ReceiptScan

data class ReceiptsCaptureScreenState(
    val networkLoading: Boolean = false,
    val networkError: Boolean = false,
    val receiptScan: ReceiptScan? = null,
    val hasSeenTutorial: Boolean = true,
)
