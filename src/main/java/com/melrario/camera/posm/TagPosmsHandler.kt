/*
 * Launches the tag-POSMs action on the activity only when the callback receives true.
 */
package com.melrario.camera.posm

import viewmodel.EmptyViewModel

class TagPosmsHandler(
    private val activity: PosmActivity
) : (Boolean) -> Unit {

    override fun invoke(ok: Boolean) {
        if (ok) {
            PosmActivity.launchAction(activity, EmptyViewModel.PosmActionType.TAG_POSMS)
        }
    }
}
