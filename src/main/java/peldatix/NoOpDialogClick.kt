package peldatix

import android.content.DialogInterface

/**
 * Dialog callback that does nothing.
 */
object NoOpDialogClick : (DialogInterface) -> Unit {
    /**
     * It is a stateless object, so one shared instance serves every dialog.
     */
    override fun invoke(dialog: DialogInterface) = Unit
}
