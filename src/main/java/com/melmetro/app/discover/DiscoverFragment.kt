/*
 * Hosts the discover tab as a ComposeView showing the shared themed content; init and onRefresh do
 * nothing, so the fragment keeps no state of its own.
 */
package com.melmetro.app.discover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.melmetro.app.application.ScreenGlobals
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class DiscoverFragment : DiscoverScreenBase() {
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) = Unit

    override fun onRefresh() = Unit

    override fun createTabScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Each call builds a new ComposeView but reuses the same stored content lambda.
        setContent(DiscoverScreenComposableSingletons.themedPreviewContent)
    }
}
