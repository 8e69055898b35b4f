package com.melmetro.app.more

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.viewModels
import com.melmetro.compose.theme.MelmetroTheme
import dagger.hilt.android.AndroidEntryPoint

/**
 * Debug dialog listing the API hosts the app can be pointed at; a tap switches to that host and
 * closes the dialog.
 */
@AndroidEntryPoint
class EnvSelectorDialogFragment : EnvSelectorDialogFragmentBase() {

    private val viewModel: EnvSelectorViewModel by viewModels()

    override val content: @Composable () -> Unit = {
        MelmetroTheme {
            Column(Modifier.padding(16.dp)) {
                viewModel.envByHost.entries.sortedBy { it.value }.forEach { (host, name) ->
                    Text(
                        text = "$name ($host)",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                viewModel.selectEnvironment(host)
                                dismiss()
                            }
                            .padding(vertical = 12.dp)
                    )
                }
            }
        }
    }
}
