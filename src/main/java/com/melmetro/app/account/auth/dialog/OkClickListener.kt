package com.melmetro.app.account.auth.dialog

import account.auth.AuthFlowController
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import java.lang.ref.WeakReference

/**
 * OK on the "account not found" dialog of a social login: the same medium goes on to create the
 * account instead.
 */
class OkClickListener(private val controller: AuthFlowController) : DialogsManager.DialogButtonClickListener {
    override fun onClick(dialogRef: WeakReference<SKDialogFragment>?) {
        SKDialogFragment.dismissDialog(dialogRef)
        controller.setAction(AuthAction.REGISTER)
        controller.dispatchAction()
    }
}
