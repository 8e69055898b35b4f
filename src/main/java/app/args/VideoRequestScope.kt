package app.args

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import analytics.EventData
import com.melmetro.app.R
import com.melmetro.app.logging.ScreenLogger

/**
 * The e-receipts account dialog for one mode: signed out, sign-out failed, confirm unlinking the
 * email account, an error, or an error the user can act on. In the confirm mode the positive button
 * sends unlinkConfirmedResult back to the target fragment under resultKey.
 */
class VideoRequestScope : DialogFragment() {

    private var eventLogger: ScreenLogger? = null

    fun attachLogger(eventLogger: ScreenLogger?) {
        this.eventLogger = eventLogger
    }

    private val mode: String?
        get() = arguments?.getString(DialogArgs.argMode)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val (title, message) = when (mode) {
            loggedOutMode -> R.string.ereceipts_logged_out_title to R.string.ereceipts_logged_out_message
            logoutFailedMode -> R.string.ereceipts_logout_failed_title to R.string.ereceipts_logout_failed_message
            confirmUnlinkMode -> R.string.ereceipts_confirm_unlink_title to R.string.ereceipts_confirm_unlink_message
            actionableErrorModeValue -> R.string.ereceipts_actionable_error_title to R.string.ereceipts_actionable_error_message
            else -> R.string.ereceipts_error_title to R.string.ereceipts_error_message
        }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(title)
            .setMessage(message)
        if (mode == confirmUnlinkMode) {
            builder.setPositiveButton(R.string.ereceipts_confirm_unlink_button) { _, _ ->
                logButton(1)
                targetFragment?.onActivityResult(
                    targetRequestCode, Activity.RESULT_OK,
                    Intent().putExtra(resultKey, unlinkConfirmedResult)
                )
            }
            builder.setNegativeButton(R.string.common_alert_cancel) { _, _ -> logButton(2) }
        } else {
            builder.setPositiveButton(R.string.common_alert_ok) { _, _ -> logButton(1) }
        }
        return builder.create()
    }

    private fun logButton(action: Int) {
        val eventData = EventData(20002, action)
        eventLogger?.logRecord(eventData)
    }

    companion object {
        const val loggedOutMode = "LOGGED_OUT_MODE"
        const val logoutFailedMode = "LOGOUT_FAILED_MODE"
        const val confirmUnlinkMode = "CONFIRM_UNLINK_MODE"
        private const val errorModeValue = "ERROR_MODE"
        private const val actionableErrorModeValue = "ACTIONABLE_ERROR_MODE"
        const val requestCode = 4011
        const val tag = "VideoRequestScope"
        const val resultKey = "RESULT_KEY"
        const val unlinkConfirmedResult = "UNLINK_CONFIRMED"

        @JvmStatic
        fun errorMode(): String = errorModeValue

        @JvmStatic
        fun actionableErrorMode(): String = actionableErrorModeValue

        @JvmStatic
        fun newInstance(mode: String?): VideoRequestScope {
            val dialog = VideoRequestScope()
            dialog.arguments = Bundle().apply { putString(DialogArgs.argMode, mode) }
            return dialog
        }
    }
}
