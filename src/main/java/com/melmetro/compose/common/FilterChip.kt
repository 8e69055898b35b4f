package com.melmetro.compose.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melmetro.compose.theme.gray2

/**
 * A toggle chip of a filter sheet: filled with the primary colour while selected, outlined
 * otherwise. A tap reports the state the chip asks to change to (the opposite of [selected]); the
 * caller decides and passes the new state back in.
 */
@Composable
fun filterChip(
    modifier: Modifier = Modifier,
    selected: Boolean,
    text: String,
    onClick: ((Boolean) -> Unit)? = null,
) {
    val colors = MaterialTheme.colors
    Surface(
        modifier = modifier.clickable { onClick?.invoke(!selected) },
        shape = RoundedCornerShape(16.dp),
        color = if (selected) colors.primary else colors.surface,
        contentColor = if (selected) colors.onPrimary else colors.onSurface,
        border = if (selected) null else BorderStroke(1.dp, colors.gray2),
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            text = text,
            style = MaterialTheme.typography.body2,
        )
    }
}
