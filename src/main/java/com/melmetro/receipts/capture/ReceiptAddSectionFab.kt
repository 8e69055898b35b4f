/*
 * Draws an empty circular floating action button at a given square size, with its background taken
 * from the theme, and a preview that shows it with its default arguments.
 */
package com.melmetro.receipts.capture

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.compose.theme.fabBackground

/**
 * The click callback is optional: when it is null, the button still draws and a tap does nothing.
 */
@Composable
fun ReceiptAddSectionFab(
    modifier: Modifier = Modifier,
    size: Dp = 80.dp,
    onClick: (() -> Unit)? = null,
) {
    // Size is used as both the fixed size and the minimum width, so the 80 dp default gives an 80
    // by 80 dp circle. The content slot is empty, so no icon is drawn.
    FloatingActionButton(
        shape = CircleShape,
        containerColor = MaterialTheme.colors.fabBackground,
        modifier = modifier
            .size(size)
            .defaultMinSize(minWidth = size),
        onClick = { onClick?.invoke() }
    ) {
    }
}

@Preview
@Composable
private fun ReceiptAddSectionFabPreview() {
    // Wrapped in MelmetroTheme so the colors above resolve in the preview.
    MelmetroTheme {
        // Uses every default, which means 80 dp and no click handler.
        ReceiptAddSectionFab()
    }
}
