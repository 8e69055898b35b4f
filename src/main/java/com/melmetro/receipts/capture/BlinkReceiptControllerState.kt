/*
 * Holds the latest captured bitmap, recognition results and receipt state as one immutable value.
 */
package com.melmetro.receipts.capture

import com.microblink.BitmapResult
import com.microblink.core.ScanResults

data class BlinkReceiptControllerState(
    val bitmapResult: BitmapResult? = null,
    val scanResults: ScanResults? = null,
    val receiptState: ReceiptState = ReceiptState.Idle,
)
