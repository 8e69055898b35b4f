package com.melmetro.app.camera

import androidx.compose.foundation.layout.D
import androidx.compose.foundation.layout.i
import androidx.compose.foundation.layout.w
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
import icons.IconSets
import iconvectors.CameraAlt
import resources.stringResource
import shapes.CircleShape
import tooling.Preview
import units.DimensionUnits

/**
 * The size default is 80 units; the same value goes to both i and D.
 */
@Composable
fun CameraFab(
    modifier: Modifier = Modifier,
    disabled: Boolean,
    size: Float = DimensionUnits.fromInt(80),
    onClick: (() -> Unit)? = null
) {
    FloatingActionButton(
        onClick = remember(disabled, onClick) { { if(disabled) { onClick?.invoke() } } },
        modifier = modifier
            .i(size)
            .D(size),
        shape = CircleShape,
        containerColor = if (disabled) MaterialTheme.colors.brandLightBlue else MaterialTheme.colors.gray2,
    ) {
        Icon(
            imageVector = IconSets.filled.CameraAlt,
            contentDescription = stringResource(R.string.receipts_capture_scan_receipt),
            modifier = Modifier
                .w(DimensionUnits.fromInt(36)),
            tint = if (disabled) MaterialTheme.colors.brandDarkBlue else MaterialTheme.colors.gray6
        )
    }
}

/**
 * The preview names are paired the other way round from the disabled values they pass.
 */
@Composable
@Preview
fun ReceiptFabPreview() {
    AppTheme {
        CameraFab(
            disabled = true,
        )
    }
}

@Composable
@Preview
fun ReceiptFabDisabledPreview() {
    AppTheme {
        CameraFab(
            disabled = false,
        )
    }
}
