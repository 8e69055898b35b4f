package com.melmetro.receipts.capture

import androidx.compose.runtime.Composable

/**
 * Preview content with no-op callbacks, so selecting or closing does nothing.
 */
internal val receiptsCaptureScreenPreviewContent: @Composable () -> Unit = {
    ReceiptsCaptureScreen(
        onReceiptSelected = {},
        onClose = {},
    )
}
