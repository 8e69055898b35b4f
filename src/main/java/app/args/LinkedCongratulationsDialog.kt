package app.args

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melmetro.app.R

/**
 * The e-receipts dialog shown once an email account is linked; the email travels in the arguments
 * under DialogArgs.argEmail, so a recreated dialog shows the same.
 */
class LinkedCongratulationsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ereceipts_linked_title)
            .setMessage(getString(R.string.ereceipts_linked_message, arguments?.getString(DialogArgs.argEmail) ?: ""))
            .setPositiveButton(R.string.common_alert_ok, null)
            .create()

    companion object {
        const val tag = "LinkedCongratulationsDialog"

        @JvmStatic
        fun newInstance(email: String): LinkedCongratulationsDialog {
            val dialog = LinkedCongratulationsDialog()
            dialog.arguments = Bundle().apply { putString(DialogArgs.argEmail, email) }
            return dialog
        }
    }
}
