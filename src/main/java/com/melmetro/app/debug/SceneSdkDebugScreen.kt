package com.melmetro.app.debug

import androidx.compose.runtime.Composable
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Debug screen for the shelf image test: shows the product family id label of the scene test.
 */
@AndroidEntryPoint
class SceneSdkDebugScreen : SceneSdkDebugBase() {

    override val content: @Composable () -> Unit = {
        MelmetroTheme {
            ProductFamilyIdText()
        }
    }
}
