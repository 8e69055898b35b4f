/*
 * Shows receiptDetails with 8 dp padding around InviteRepository's primary details, and
 * ReceiptDetailsSurfaceContent wraps it in a Surface through lambda1.
 */
package com.melmetro.compose.kickactivity

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import sampledata.InviteRepository

internal val ReceiptDetailsPaddedContent: @Composable () -> Unit = {
    receiptDetails(Modifier.padding(8.dp), InviteRepository.primaryDetails())
}
