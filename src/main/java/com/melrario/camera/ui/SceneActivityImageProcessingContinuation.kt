package com.melrario.camera.ui

import camerastate.CameraState as State
import com.melrario.camera.delegate.ImageResource
import kotlinx.coroutines.CoroutineScope

// Hands the image to the retake or snapshot handler depending on the current camera state.
internal class SceneActivityImageProcessingContinuation(
    private val activity: SceneActivity,
    private val resource: ImageResource
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reads the state once, so a change during handling does not switch handlers.
        val state = activity.viewModel.getState().value
        when (state) {
            State.SNAPSHOT -> activity.handleSnapshotProcess(resource)
            State.RETAKE -> activity.handleRetakeProcess(resource)
            else -> activity.handleSnapshotProcess(resource)
        }
    }
}
