/*
 * Dialog callback that ignores the dialog it is given and finishes the viewer activity with the
 * cancel result.
 */
package peldatix

import android.content.DialogInterface
import com.melrario.camera.peldatix.PuzzleImageViewerActivity
import com.melrario.camera.ui.DialogResult

/**
 * Passes CANCEL to the viewer.
 */
class CancelHandler(private val activity: PuzzleImageViewerActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.finishWithResult(DialogResult.CANCEL)
    }
}
