/*
 * A shared, stateless callback that dismisses whichever dialog it is given.
 */
package com.melrario.camera.ui

import android.content.DialogInterface

internal object SceneActivityDismissDialogAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) { dialog.dismiss() }
}
