/*
 * When the puzzle job has been cancelled, clears the view model's data and then finishes the scene
 * from the activity's lifecycle scope; otherwise it returns without doing anything.
 */
package com.melrario.camera.ui

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

// Kotlinx suspend functions

internal class ContinueHandleDoneRequestCoroutine(private val activity: SceneActivity) {
    suspend operator fun invoke() {
        if (!activity.puzzleHelperViewModel.currentJob().isCancelled) {
            return
        }

        // collect() suspends until the clearing flow completes, so finishScene is launched only
        // after all data is cleared.
        activity.viewModel.clearAll().collect()

        activity.lifecycleScope.launch {
            activity.puzzleHelperViewModel.finishScene(activity.viewModel.sceneUid, true)
        }
    }
}
