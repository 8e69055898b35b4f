/*
 * Shows receiptDetails with 8 dp padding around InviteRepository's secondary details, and
 * ReceiptDetailsSurfaceAltContent wraps it in a Surface through lambda3.
 */
package com.melmetro.compose.kickactivity

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sampledata.InviteRepository

internal val ReceiptDetailsPaddedAltContent: @Composable () -> Unit = {
    receiptDetails(Modifier.padding(8.dp), InviteRepository.secondaryDetails())
}
