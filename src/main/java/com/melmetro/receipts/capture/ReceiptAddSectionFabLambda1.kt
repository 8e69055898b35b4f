/*
 * Holds the label content for the add-section floating action button as a composable lambda:
 * centered text from a string resource, styled with the theme's twelveExtraBoldDarkBlue
 * typography.
 */
package com.melmetro.receipts.capture

import androidx.compose.material.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.melmetro.compose.theme.twelveExtraBoldDarkBlue
import com.melmetro.receipts.R

internal val addSectionFabLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.receipts_capture_add_section),
        textAlign = TextAlign.Center,
        style =
            MaterialTheme.typography
                .twelveExtraBoldDarkBlue(),
    )
}
