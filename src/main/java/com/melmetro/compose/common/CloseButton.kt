package com.melmetro.compose.common

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.melmetro.compose.theme.white

/**
 * The "X" that closes a banner, a capture screen or the video player. White by default, as it
 * mostly sits over a coloured card, the camera preview or a video.
 */
@Composable
fun closeButton(
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colors.white,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close", tint = color)
    }
}
