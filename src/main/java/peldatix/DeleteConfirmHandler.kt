/*
 * Dialog callback that, in the activity's lifecycle scope, clears the current scene and finishes
 * the viewer only once clearing reports success.
 */
package peldatix

import android.content.DialogInterface
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.melrario.camera.peldatix.PuzzleImageViewerActivity
import kotlinx.coroutines.launch

/**
 * Clears the scene and, once it is cleared, finishes the viewer with result code 358.
 */
class DeleteConfirmHandler(
    private val activity: PuzzleImageViewerActivity
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.lifecycleScope.launch {
            activity.helperViewModel().retakeData.r(true)
            activity.cameraViewModel.value.clearScene(activity.sceneUid())
                .collect {
                    // Only an emission equal to true finishes; false or null emissions are skipped
                    // and collecting continues.
                    if (it == true) {
                        val data = Intent()
                        activity.setResult(358, data)
                        PuzzleImageViewerActivity.finishCallback()
                        // Swapping in an empty lambda keeps a later call from running the same
                        // callback again.
                        PuzzleImageViewerActivity.finishCallback = { }
                        activity.finish()
                    }
                }
        }
    }
}
