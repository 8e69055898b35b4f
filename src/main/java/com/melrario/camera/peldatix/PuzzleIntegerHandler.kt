package com.melrario.camera.peldatix

/** Refreshes the images whenever a new value is emitted. */
class PuzzleIntegerHandler(
    private val activity: PuzzleImageViewerActivity
) : (Int?) -> Unit {
    /**
     * The index is ignored, so even a null value triggers a full refresh.
     */
    override fun invoke(updateIndex: Int?) {
        activity.refreshImages()
    }
}
