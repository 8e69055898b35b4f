/*
 * Draws a full-width, slightly raised card with the user's ID above a hint line, centered, with 16
 * dp spacers above and below. Tapping the card calls the optional onClick, and a preview renders
 * it at 480 dp width.
 */
package com.melmetro.compose.settings

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melmetro.compose.R
import com.melmetro.compose.common.TertiaryTextColor
import com.melmetro.compose.theme.MelmetroTheme

/**
 * The opt-in is needed for the clickable Surface overload, which Material marks experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun UserIdCard(
    modifier: Modifier = Modifier,
    userId: String,
    onClick: (()->Unit)? = null,
) {
    // This overload needs a non-null onClick, so the nullable callback is wrapped; with null the
    // card still takes taps but does nothing. remember keeps the wrapper while onClick is
    // unchanged.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        elevation = 1.dp,
        onClick = remember(onClick) { { onClick?.invoke() } }
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(16.dp))

            TertiaryTextColor {
                // The userId is passed as the format argument, so "test1234" is filled into the
                // resource's template.
                Text(
                    text = stringResource(R.string.settings_screen_user_id, userId),
                    style = MaterialTheme.typography.subtitle2,
                    fontSize = 16.sp
                )
            }

            Text(
                text = stringResource(R.string.settings_screen_user_id_tap_to_copy),
                style = MaterialTheme.typography.subtitle2,
                fontSize = 14.sp,
                color = MaterialTheme.colors.secondary
            )

            Spacer(Modifier.height(16.dp))
        }
    }
}

@Preview(name = "UserID Card (480w)", widthDp = 480)
@Composable
private fun UserIdCardPreview480() {
    MelmetroTheme() {
        UserIdCard(userId = "test1234")
    }
}
