/*
 * Draws a round camera floating action button whose colors and click handling follow an enabled
 * flag. Two previews show it enabled and disabled inside AppTheme.
 */
package com.melmetro.app.camera

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.melmetro.compose.R
import com.melmetro.compose.theme.AppTheme
import com.melmetro.compose.theme.brandDarkBlue
import com.melmetro.compose.theme.brandLightBlue
import com.melmetro.compose.theme.gray2
import com.melmetro.compose.theme.gray6
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The size default is 80 units; the same value goes to both height and width.
 */
@Composable
fun CameraFab(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    size: Dp = 80.dp,
    onClick: (() -> Unit)? = null
) {
    // The button never disables itself. The remembered lambda calls onClick only when enabled is
    // true, and does nothing when onClick is null. It is rebuilt only when enabled or onClick
    // changes.
    FloatingActionButton(
        onClick = remember(enabled, onClick) { { if(enabled) { onClick?.invoke() } } },
        modifier = modifier
            .height(size)
            .width(size),
        shape = CircleShape,
        containerColor = if (enabled) MaterialTheme.colors.brandLightBlue else MaterialTheme.colors.gray2,
    ) {
        // The icon stays at 36 dp whatever size is passed, so at the default 80 dp it covers less
        // than half the button's width.
        Icon(
            imageVector = Icons.Filled.CameraAlt,
            contentDescription = stringResource(R.string.receipts_capture_scan_receipt),
            modifier = Modifier
                .size(36.dp),
            tint = if (enabled) MaterialTheme.colors.brandDarkBlue else MaterialTheme.colors.gray6
        )
    }
}

/**
 * Shows the enabled colors at the default size with no onClick, so a tap does nothing.
 */
@Composable
@Preview
fun ReceiptFabPreview() {
    AppTheme {
        CameraFab(
            enabled = true,
        )
    }
}

/**
 * Shows the gray colors used when enabled is false.
 */
@Composable
@Preview
fun ReceiptFabDisabledPreview() {
    AppTheme {
        CameraFab(
            enabled = false,
        )
    }
}
