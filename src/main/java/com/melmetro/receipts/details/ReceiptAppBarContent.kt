/*
 * Wraps the app bar title so it renders at full content alpha.
 */
package com.melmetro.receipts.details

import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import dorlavel.ReceiptScan

@Composable
internal fun receiptAppBarContent(receiptScan: ReceiptScan?) {
    // Overrides LocalContentAlpha only for the title inside this block.
    CompositionLocalProvider(
        LocalContentAlpha provides ContentAlpha.high
    ) {
        receiptAppBarTitle(receiptScan)
    }
}
