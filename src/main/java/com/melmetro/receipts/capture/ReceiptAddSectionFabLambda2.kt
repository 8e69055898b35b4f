/*
 * Holds a composable lambda that renders ReceiptAddSectionFab with no arguments.
 */
package com.melmetro.receipts.capture

import androidx.compose.runtime.Composable

internal val addSectionFabPreviewContent: @Composable () -> Unit = {
    ReceiptAddSectionFab()
}
