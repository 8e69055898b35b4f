package com.melmetro.app.jwtpoc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.fragment.app.viewModels
import com.melmetro.compose.jwtpoc.JwtPoc
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Debug screen for the JWT sign-in tokens: shows the stored access and refresh tokens and lets the
 * tester create, refresh or clear them and call a test endpoint with them.
 */
@AndroidEntryPoint
class JwtDebugScreen : JwtPocBaseScreen() {

    private val viewModel: JwtPocViewModel by viewModels()

    override val content: @Composable () -> Unit = {
        val state by viewModel.state.collectAsState()
        MelmetroTheme {
            JwtPoc(
                accessToken = state.accessToken,
                refreshToken = state.refreshToken,
                onCreateTokens = { viewModel.createAuthTokens() },
                onRefreshTokens = { viewModel.refreshAuthTokens() },
                onClearTokens = { viewModel.clearTokens() },
                onTestApi = { viewModel.testApi() },
            )
        }
    }
}
