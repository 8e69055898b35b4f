package com.melrario.camera.peldatix

import com.melrario.camera.R
import app.camera.localize

/** Applies the selection flag to the images adapter and the action bar. */
class PuzzleActionBarUpdater(
    private val activity: PuzzleImageViewerActivity
) : (Boolean) -> Unit {
    override fun invoke(selectionEnabled: Boolean) {
        // Rebinds the adapter only on an actual change, avoiding needless full refreshes.
        if (activity.imagesAdapter.selectionEnabled != selectionEnabled) {
            activity.imagesAdapter.selectionEnabled = selectionEnabled
            activity.imagesAdapter.notifyDataSetChanged()
        }
        // Only the first mode reflects the selection in the action bar
        if (activity.mode.ordinal == 0) {
            activity.supportActionBar?.let {
                if (selectionEnabled) {
                    it.setHomeAsUpIndicator(R.drawable.ic_action_close)
                } else {
                    // Zero sets no navigation icon, removing the close icon when selection ends.
                    it.setHomeAsUpIndicator(0)
                }
            }
            // Throws if there is no action bar, although the block above tolerates its absence.
            activity.supportActionBar!!.setTitle(
                if (selectionEnabled)
                    localize(R.string.pm_capture_next_image)
                else activity.viewModel.pendingImages.value?.toString()
            )
        }
    }
}
