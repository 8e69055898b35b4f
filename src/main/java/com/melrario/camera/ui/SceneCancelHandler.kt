package com.melrario.camera.ui

/**
 * Completion handler that runs the activity's cancel handling when the puzzle job was cancelled.
 */
internal class SceneCancelHandler(private val activity: SceneActivity) : Function1<Throwable?, Unit> {
    /**
     * Runs on every completion, but cancel handling happens only when the current job ended
     * cancelled.
     */
    override fun invoke(throwable: Throwable?) {
        if (activity.puzzleHelperViewModel.currentJob().isCancelled) {
            activity.handleCancelOperation()
        }
    }
}
