package com.melrario.camera.ui

import kotlinx.coroutines.CoroutineScope

// Opens the image viewer for every request the view model emits.
internal class SceneActivityOpenImageViewerContinuation(
    private val activity: SceneActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Collect never returns while the flow is active, so this suspends until the launching
        // scope is cancelled.
        activity.viewModel.get_openImageViewer().collect { (item, forViewer) ->
            activity.openImageViewer(item, forViewer)
        }
    }
}
