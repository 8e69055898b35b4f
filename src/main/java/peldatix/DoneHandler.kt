/*
 * Dialog callback that ignores its dialog argument and finishes the viewer activity with the done
 * result.
 */
package peldatix

import android.content.DialogInterface
import com.melrario.camera.peldatix.PuzzleImageViewerActivity
import com.melrario.camera.ui.DialogResult

/**
 * Passes DONE to the viewer.
 */
class DoneHandler(private val activity: PuzzleImageViewerActivity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.finishWithResult(DialogResult.DONE)
    }
}
