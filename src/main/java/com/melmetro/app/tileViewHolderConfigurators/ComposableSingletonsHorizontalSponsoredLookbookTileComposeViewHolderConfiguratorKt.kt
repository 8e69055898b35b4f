package com.melmetro.app.tileViewHolderConfigurators

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import app.lookbook.model.LookbookConfiguratorBinding
import com.melmetro.compose.lookbook.lookbookTile
import com.melmetro.compose.theme.MelmetroTheme

/**
 * Renders a lookbook tile for the given state on a themed surface.
 */
val lookbookTileContent: @Composable (LookbookConfiguratorBinding) -> Unit = { state ->
    MelmetroTheme {
        // Surface supplies the theme's background and content colors behind the tile.
        Surface {
            lookbookTile(state)
        }
    }
}
