/*
 * Draws a round floating action button for receipt scanning, with a 36 dp target-frame drawable
 * and a 24 dp receipt icon stacked in its center and tinted with the fab content color. The
 * caller's height is also used as the minimum width, which keeps the button circular. When no
 * handler is given, the button can still be tapped but does nothing.
 */
package com.melmetro.compose.receiptscan

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.melmetro.compose.R
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.PreviewWrapper
import androidx.compose.material.icons.filled.Receipt

/**
 * Only the receipt icon has a content description, so accessibility services announce the scan
 * label once and skip the decorative frame.
 */
@Composable
fun ReceiptFab(
    height: Dp = 80.dp,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // The nullable onClick is wrapped in a non-null lambda because the button requires one, and
    // remember keyed on onClick rebuilds the wrapper only when the handler changes.
    FloatingActionButton(
        onClick = remember(onClick) {
            {
                onClick?.invoke()
            }
        },
        modifier = modifier
            .height(height)
            // keeps the fab shape circular when its content is narrower than the fab height
            .defaultMinSize(minWidth = height),
        shape = CircleShape,
        containerColor = AppColors.fabContainerColor(MaterialTheme.colors),
        content = {
            Icon(
                painter = painterResource(
                    id = R.drawable.ic_target_lock_curved_corners
                ),
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = AppColors.fabContentColor(MaterialTheme.colors)
            )
            Icon(
                imageVector = Icons.Default.Receipt,
                contentDescription = stringResource(R.string.receipts_capture_scan_receipt),
                modifier = Modifier.size(24.dp),
                tint = AppColors.fabContentColor(MaterialTheme.colors)
            )
        }
    )
}

@Preview
@Composable
fun ReceiptFabPreview() {
    PreviewWrapper {
        // Uses all defaults: 80 dp height and no click handler.
        ReceiptFab()
    }
}
