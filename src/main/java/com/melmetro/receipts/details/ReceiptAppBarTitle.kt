/*
 * Renders the receipt's chain name as gray text in the subsection or banner title style.
 */
package com.melmetro.receipts.details

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.melmetro.compose.theme.gray7
import com.melmetro.compose.theme.subsectionOrBannerTitle
import dorlavel.ReceiptScan

@Composable
internal fun receiptAppBarTitle(receiptScan: ReceiptScan?) {
    // Empty when the scan, its location info or its chain name is null.
    val chainName = receiptScan?.locationInfo?.chainName ?: ""
    Text(
        text = chainName,
        color = MaterialTheme.colors.gray7,
        style = MaterialTheme.typography.subsectionOrBannerTitle()
    )
}
