package com.melmetro.app.location.foursquare

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.viewModels
import com.melmetro.compose.foursquare.FourSquareDebugView
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Debug screen for the places SDK: the current visit (pull to refresh, save it) and the saved
 * visits, from [FourSquareDebugViewModel].
 */
@AndroidEntryPoint
class FourSquareDebugScreen : HiltFourSquareDebugScreen() {

    private val viewModel: FourSquareDebugViewModel by viewModels()

    override val content: @Composable () -> Unit = {
        val state by viewModel.uiState.collectAsState()
        MelmetroTheme {
            FourSquareDebugView(
                state = state,
                onRefresh = { viewModel.getCurrentLocation() },
                onSaveVisit = { viewModel.saveCurrentLocation() },
            )
        }
    }
}
