/*
 * Draws a Material close icon with a localized content description that runs the given callback
 * when tapped.
 */
package com.melmetro.receipts.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melmetro.receipts.R

@Composable
internal fun receiptAppBarCloseIcon(onClick: () -> Unit) {
    // The click wrapper is remembered on onClick, so it is rebuilt only when the callback changes;
    // clickable comes before padding, so the 16dp padding is part of the tap area.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(R.string.close),
        modifier = Modifier.clickable(onClick = remember(onClick) { { onClick() } }).padding(16.dp)
    )
}
