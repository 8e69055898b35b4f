package app.args

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.ReadyToShopDialogBinding
import com.bumptech.glide.Glide
import com.melmetro.app.R

/**
 * The e-receipt dialog shown before shopping at a retailer: in READY_TO_SHOP_MODE it asks the user
 * to go ahead, in WANT_TO_EARN_KICKS_MODE it offers to link an email, and in NO_NEW_RECEIPTS_MODE
 * it says that the last inbox scan found nothing. The mode, email, retailer and logo travel in the
 * arguments under the DialogArgs keys, so a recreated dialog shows the same.
 */
class ReadyToShopDialog : DialogFragment() {

    /** Told which action the user took; imageUrl is the retailer logo the dialog showed. */
    interface ReadyToShopDialogListener {
        fun onAction(isLetsGoBtnClicked: String, imageUrl: String?)
    }

    private var listener: ReadyToShopDialogListener? = null

    fun setListener(listener: ReadyToShopDialogListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ReadyToShopDialogBinding.inflate(inflater, container, false)
        val args = arguments
        val mode = args?.getString(DialogArgs.argMode)
        val email = args?.getString(DialogArgs.argEmail)
        val retailer = args?.getString(DialogArgs.argRetailer)
        val imageUrl = args?.getString(DialogArgs.argImageUrl)

        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(binding.logoImage)
        } else {
            binding.logoImage.visibility = View.GONE
        }
        binding.textViewEmail.text = email ?: ""

        // Each mode has its own texts and the action its main button reports.
        val action: String
        when (mode) {
            MODE_WANT_TO_EARN_KICKS -> {
                binding.textViewTitle.text = getString(R.string.ready_to_shop_earn_kicks_title)
                binding.textViewBody.text = getString(R.string.ready_to_shop_earn_kicks_body)
                binding.letsGoButton.text = getString(R.string.ready_to_shop_link_email)
                action = ACTION_E_RECEIPT_LINK
            }
            MODE_NO_NEW_RECEIPTS -> {
                binding.textViewTitle.text = getString(R.string.ready_to_shop_no_new_receipts_title)
                binding.textViewBody.text = getString(R.string.ready_to_shop_no_new_receipts_body)
                binding.letsGoButton.text = getString(R.string.ready_to_shop_check_inbox)
                action = ACTION_CHECK_INBOX
            }
            else -> {
                binding.textViewTitle.text = if (retailer != null) {
                    getString(R.string.ready_to_shop_title_retailer, retailer)
                } else {
                    getString(R.string.ready_to_shop_title)
                }
                binding.textViewBody.text = getString(R.string.ready_to_shop_body)
                binding.letsGoButton.text = getString(R.string.ready_to_shop_lets_go)
                action = ACTION_READY_TO_SHOP
            }
        }

        binding.letsGoButton.setOnClickListener {
            listener?.onAction(action, imageUrl)
            dismissAllowingStateLoss()
        }
        binding.cancelButton.setOnClickListener {
            dismissAllowingStateLoss()
        }
        return binding.root
    }

    object Factory {
        fun create(mode: String, email: String?, imageUrl: String?, retailer: String?): ReadyToShopDialog {
            val dialog = ReadyToShopDialog()
            val args = Bundle()
            args.putString(DialogArgs.argMode, mode)
            args.putString(DialogArgs.argEmail, email)
            args.putString(DialogArgs.argImageUrl, imageUrl)
            args.putString(DialogArgs.argRetailer, retailer)
            dialog.arguments = args
            return dialog
        }
    }

    companion object {
        const val MODE_READY_TO_SHOP = "READY_TO_SHOP_MODE"
        const val MODE_WANT_TO_EARN_KICKS = "WANT_TO_EARN_KICKS_MODE"
        const val MODE_NO_NEW_RECEIPTS = "NO_NEW_RECEIPTS_MODE"

        const val ACTION_READY_TO_SHOP = "REQUEST_READY_TO_SHOP"
        const val ACTION_E_RECEIPT_LINK = "REQUEST_E_RECEIPT_LINK"
        const val ACTION_CHECK_INBOX = "REQUEST_CHECK_INBOX"
    }
}
