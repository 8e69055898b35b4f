package com.melmetro.app.account.auth.dialog

import account.auth.AuthFlowController
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import java.lang.ref.WeakReference

/**
 * Cancel on the "account not found" dialog of a social login: the flow ends as cancelled.
 */
class CancelClickListener(private val controller: AuthFlowController) : DialogsManager.DialogButtonClickListener {
    override fun onClick(dialogRef: WeakReference<SKDialogFragment>?) {
        SKDialogFragment.dismissDialog(dialogRef)
        val info = HashMap<String, Any?>()
        info[AuthFlowController.ACTION_KEY] = controller.action
        controller.postEvent(AuthFlowController.CANCEL_EVENT, info)
    }
}
