package com.melmetro.app.more

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.melmetro.compose.theme.AppColors
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Debug screen for overriding the VAST tag URL of the video ads: the URL is stored as it is typed,
 * with the view model's warning under it; the buttons clear it or set the built-in test URL.
 */
@AndroidEntryPoint
class VastUrlOverrideScreen : VastUrlOverrideScreenBase() {

    private val viewModel: VastUrlOverrideViewModel by viewModels()

    override val content: @Composable () -> Unit = {
        val vast by viewModel.vastUrlOverride.collectAsState()
        MelmetroTheme {
            Column(Modifier.padding(16.dp)) {
                TextField(
                    value = vast.url ?: "",
                    onValueChange = { viewModel.setUrl(it) },
                    label = { Text(text = "Vast Tag URL") },
                    modifier = Modifier.fillMaxWidth(),
                )
                val error = vast.validationError
                if (error != null) {
                    Text(text = error, color = AppColors.getRed())
                }
                Spacer(modifier = Modifier.height(16.dp))
                Button(onClick = { viewModel.setUrl("") }) {
                    Text(text = "Clear")
                }
                Spacer(modifier = Modifier.height(4.dp))
                Button(onClick = { viewModel.setUrl(VastUrlOverrideViewModel.defaultVastUrl) }) {
                    Text(text = "Test URL #1")
                }
            }
        }
    }
}
