package app.overlay5

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import app.overlay6.AbstractOverlay
import com.melmetro.app.R
import com.melmetro.app.account.PhoneVerificationEnterPhoneNumberViewModel
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.Resource
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.util.clipToRoundedOutline
import java.lang.ref.WeakReference

/**
 *    Phone verification opt-in overlay with:
 *    - "No thanks" button → dismisses overlay
 *    - Opt-in button → calls resubscribePhoneCalls()
 *        - success → success dialog, overlay dismissed
 *        - error → dialog with the server error and/or the error details text
 *    - No-consent link → dialog with the no-consent copy, overlay dismissed
 */
class PhoneVerificationOptInOverlay : AbstractOverlay() {

    private lateinit var contentView: ViewGroup

    private lateinit var viewModel: PhoneVerificationEnterPhoneNumberViewModel

    private lateinit var dialogsManager: DialogsManager

    override fun getLayoutResId(): Int = R.layout.phone_verification_opt_in_overlay

    override fun buildView(): View? = contentView

    /**
     * dialogsManager is assigned before super.initialize so it is set even if the base
     * initialization ends up creating the view and its observers.
     */
    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        dialogsManager = screenGlobals.dialogsManager
        super.initialize(screenGlobals, spec)
    }

    override fun createView(context: Context): View {
        val container = super.createView(context) as ViewGroup

        // Clips the whole container to a rounded outline with a radius of 8.
        container.clipToRoundedOutline(8)

        container.findViewById<View>(R.id.no_thanks_button)?.setOnClickListener { v ->
            onNoThanksClick(v)
        }
        container.findViewById<View>(R.id.opt_in_button)?.setOnClickListener { v ->
            onOptInClick(v)
        }
        container.findViewById<View>(R.id.no_consent_link)?.setOnClickListener { v ->
            onNoConsentClick(context, v)
        }

        // contentView has to be set here, because buildView returns this field and the later
        // return reads it.
        contentView = container

        // Observe resubscribe results
        activity?.let { act ->
            viewModel = ViewModelProvider(act)
                .get(PhoneVerificationEnterPhoneNumberViewModel::class.java)
            // Clears any earlier result so the new observer does not replay a stale success or error;
            // reset leaves resubscribeData alone, so it is cleared here.
            viewModel.reset()
            viewModel.resubscribeData.value = null
            // The observer is tied to the activity's lifecycle, not the overlay's, so a result can
            // arrive after this overlay has been dismissed.
            viewModel.resubscribeData.observe(act) { result ->
                when (result) {
                    is Resource.Success -> {
                        // Show success dialog and dismiss overlay
                        val message = context.getString(
                            R.string.phone_verification_opt_in_overlay_resubscribe_success_message
                        )
                        val okText = context.getString(R.string.common_alert_ok)
                        dialogsManager.createDialog(
                            true, "", message, okText,
                            { ref -> dismissResubscribeReference(ref) },
                            null
                        )
                        // Dismissal happens right after the dialog is created, so the success
                        // dialog stays up after the overlay is gone.
                        dismiss()
                    }
                    is Resource.Error -> {
                        // Show the server error dialog and/or a dialog with the details text
                        result.errorMessage?.dataResponse?.let { apiResponse ->
                            dialogsManager.showError(apiResponse)
                        }
                        // This check is separate from the one above, so a single error can show
                        // two dialogs: the server error and the details text.
                        result.errorMessage?.detailsText?.let { detailsText ->
                            val okText = context.getString(R.string.common_alert_ok)
                            dialogsManager.createDialog(
                                false, null, detailsText, okText,
                                { ref -> dismissDialogReference(ref) },
                                null
                            )
                        }
                    }
                    else -> {}
                }
            }
        }

        return contentView
    }

    private fun onNoThanksClick(view: View) {
        // Dismiss the overlay without making an API call
        dismiss()
    }

    private fun onOptInClick(view: View) {
        // Call the opt-in (resubscribe) API
        viewModel.resubscribePhoneCalls()
    }

    private fun onNoConsentClick(context: Context, view: View) {
        // Show dialog with no-consent copy
        val message = context.getString(R.string.verify_phone_screen_no_consent_copy)
        val okText = context.getString(R.string.verify_phone_screen_no_consent_button_text)
        dialogsManager.createDialog(
            true, "", message, okText,
            { ref -> dismissDialogReference(ref) },
            null
        )
        // The overlay closes as the no-consent dialog opens, and the dialog outlives it.
        dismiss()
    }

    private fun dismissDialogReference(ref: WeakReference<*>) {
        SKDialogFragment.dismissDialog(ref)
    }

    private fun dismissResubscribeReference(ref: WeakReference<*>) {
        SKDialogFragment.dismissDialog(ref)
    }
}
