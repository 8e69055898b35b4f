package com.melrario.camera.peldatix

/** Refreshes the images when the list changes. */
class PuzzleListHandler(
    private val activity: PuzzleImageViewerActivity
) : (List<*>?) -> Unit {
    /**
     * The list content is ignored; a null list also triggers a refresh.
     */
    override fun invoke(images: List<*>?) {
        activity.refreshImages()
    }
}
