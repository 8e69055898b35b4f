package app.args

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.melmetro.app.R

/**
 * The e-receipts dialog shown when the email account could not be linked.
 */
class UnableToLinkDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.ereceipts_error_title)
            .setMessage(R.string.ereceipts_unable_to_link_message)
            .setPositiveButton(R.string.common_alert_ok, null)
            .create()

    companion object {
        const val tag = "UnableToLinkDialog"

        @JvmStatic
        fun newInstance(): UnableToLinkDialog = UnableToLinkDialog()
    }
}
