package com.melrario.camera.peldatix

import android.util.Size

/** Applies a new images size to the adapter. */
class PuzzleImagesSizeHandler(
    private val activity: PuzzleImageViewerActivity
) : (Size?) -> Unit {
    /**
     * A null size is skipped, keeping the previous adapter size and avoiding a redundant rebind.
     */
    override fun invoke(newIntrinsicSize: Size?) {
        newIntrinsicSize?.let {
            activity.imagesAdapter.imagesSize = it
            activity.imagesAdapter.notifyDataSetChanged()
        }
    }
}
