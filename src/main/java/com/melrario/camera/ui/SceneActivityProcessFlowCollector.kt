/*
 * Ignores the emitted value: each emission reports the processed-image count to the process facade
 * off the main thread, then finishes the activity.
 */
package com.melrario.camera.ui

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class SceneActivityProcessFlowCollector(private val activity: SceneActivity) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        activity.lifecycleScope.launch(Dispatchers.IO) {
            activity.sceneFacade.cameraProcessFacade.onCancelProcessFinished(activity.viewModel.processedImagesCount())
        }
        // This runs without waiting for the launched report.
        activity.finish()
    }
}
