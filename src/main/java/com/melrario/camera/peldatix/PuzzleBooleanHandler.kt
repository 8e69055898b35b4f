package com.melrario.camera.peldatix

/** Clears the selection when the emitted flag is true. */
class PuzzleBooleanHandler(
    private val activity: PuzzleImageViewerActivity
) : (Boolean) -> Unit {
    /**
     * A false flag leaves the current selection untouched rather than reselecting anything.
     */
    override fun invoke(dismissSelection: Boolean) {
        if (dismissSelection) {
            activity.clearSelection()
        }
    }
}
