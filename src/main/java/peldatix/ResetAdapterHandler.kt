package peldatix

import android.content.DialogInterface
import com.melrario.camera.peldatix.PuzzleImageViewerActivity

/**
 * Turns off the adapter's selection mode and refreshes it.
 */
class ResetAdapterHandler(private val activity: PuzzleImageViewerActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.imagesAdapter.inSelectionMode = false
        // A full refresh redraws every visible item without its selection-mode state.
        activity.imagesAdapter.notifyDataSetChanged()
    }
}
