package peldatix

import android.content.DialogInterface

/**
 * Dialog callback that does nothing.
 */
object NoOpDialogCancel : (DialogInterface) -> Unit {
    /**
     * It does not touch the dialog; any dismissal happens outside this callback.
     */
    override fun invoke(dialog: DialogInterface) = Unit
}
