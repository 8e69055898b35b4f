/*
 * Shows placeholder text and uses OnCreate to ask the discover view model to start loading the
 * feed.
 */
package com.melmetro.discover

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melmetro.compose.common.OnCreate

@Composable
fun DiscoverScreen(
    model: DiscoverViewModel = viewModel()
) {
    Text("new discover screen")
    OnCreate { model.loadDiscoverData() }
}
