/*
 * Asks the server to send a password-reset email to the address in the spec and, once it succeeds,
 * moves the user to a congratulations screen. A single click listener handles all three buttons:
 * send builds a request, shows a progress dialog and starts the call with this overlay as the
 * result listener, while cancel and close just dismiss. onResponse closes the progress dialog,
 * clears the pending flag and acts only when the reply belongs to the stored request.
 * onOverlayShown drops any leftover dialog and outstanding call, so each showing starts without a
 * pending request.
 */
package app.overlay5

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.FetchResultListener
import app.overlay6.AbstractOverlay
import com.melmetro.app.R
import com.melmetro.app.account.CongratulationsScreen
import com.melmetro.app.account.ForgotPasswordScreenV2
import com.melmetro.app.activities.CongratulationsActivity
import com.melmetro.app.activities.ScreenLink
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.widget.SKButton
import network.ApiResponse2

class ResetPasswordOverlay : AbstractOverlay(), FetchResultListener {

    private var contentView: ViewGroup? = null
    private lateinit var closeButton: UserEventImageView
    private lateinit var sendEmailButton: SKButton
    private lateinit var cancelButton: SKButton
    private var loadingDialog: ProgressDialog? = null
    /**
     * Holds the outstanding request; onResponse compares replies against it by reference, and it
     * is nulled after a reply or when the overlay is shown again.
     */
    private var resetRequest: UserResetPasswordRequest? = null
    private var dialogsManager: DialogsManager? = null

    // Clicks are ignored while a reset request is pending
    var clickListener: View.OnClickListener = View.OnClickListener { view: View ->
        if (requestPending) return@OnClickListener
        // Buttons are matched by reference to the views stored in createView, so createView must
        // run before any click arrives.
        if (view === sendEmailButton) {
            resetRequest = UserResetPasswordRequest().apply {
                email = spec?.userEmail
            }
            // If the context reference is gone, no progress dialog is shown, but the request is
            // still sent below.
            contextRef?.get()?.let {
                loadingDialog = ProgressDialog.show(
                    it, "",
                    it.getString(R.string.forgot_password_screen_loading_text),
                    true
                )
            }
            SKAPIRetrofit.userResetPassword(resetRequest, this)
        } else if (view === cancelButton) {
            dismiss()
        } else if (view === closeButton) {
            dismiss()
        }
        // The flag is set for every button, not just send. After cancel or close it stays set
        // until a response arrives or the overlay is shown again.
        requestPending = true
    }

    private var requestPending = false

    override fun getLayoutResId(): Int =
        R.layout.user_profile_create_password_overlay

    override fun buildView(): View? = contentView

    override fun initialize(
        screenGlobals: ScreenGlobals,
        spec: OverlaySpec
    ) {
        super.initialize(screenGlobals, spec)
        dialogsManager = screenGlobals.dialogsManager
    }

    override fun onResponse(
        request: IAPIObject?,
        response: ApiResponse2?
    ) {
        loadingDialog?.dismiss()
        requestPending = false
        // A reply for any other request, such as one dropped by onOverlayShown after resetRequest
        // was nulled, still closes the dialog and clears the flag but shows nothing.
        if (request === resetRequest) {
            resetRequest = null
            if (response != null && response.success) {
                val resetResponse = response.data as UserResetPasswordResponse
                // A transport success is not enough: a null or nonzero status counts as a failure.
                // For example, success true with status 3 shows the sorry dialog with the server
                // message, and only status 0 dismisses and navigates.
                if (resetResponse.status == null || resetResponse.status != 0) {
                    dialogsManager?.createSorryDialog(resetResponse.message)
                } else {
                    dismiss()
                    showCongratulations()
                }
            } else {
                // Covers both a null response and one whose success flag is false.
                dialogsManager?.showError(response)
            }
        }
    }

    /**
     * Called before onResponse for every result, failures included, so they are handled there.
     */
    override fun onFailure(
        request: IAPIObject?,
        response: ApiResponse2?
    ) {
    }

    override fun onOverlayShown(
        context: Context?,
        spec: OverlaySpec?
    ) {
        if (null != loadingDialog && loadingDialog!!.isShowing()) {
            loadingDialog?.dismiss()
        }
        if (null != resetRequest) {
            // Cancels calls tied to the outstanding request before the reference to it is dropped
            // below.
            RetrofitUtils.cancelCallsFor(resetRequest!!)
        }
        // requestPending is cleared here, so clicks are accepted again after a cancelled
        // request.
        requestPending = false
        resetRequest = null
        super.onOverlayShown(context, spec)

    }

    fun showCongratulations() {
        // Navigation needs a live context and activity; if either is missing, the overlay has
        // already been dismissed and nothing else happens.
        contextRef?.get()?.let { context ->
            val argsMap: MutableMap<String?, String?> =
                HashMap<String?, String?>()
            // These three keys carry the title, subtitle and origin screen name that are passed to
            // the congratulations screen through the link.
            argsMap["PAGE_TITLE"] =
                context.getString(R.string.congratulation_screen_email_title)
            argsMap["PAGE_SUBTITLE"] =
                context.getString(R.string.congratulation_screen_email_subtitle)
            argsMap["ORIGIN_SCREEN"] =
                ForgotPasswordScreenV2::class.java.simpleName
            val link = ScreenLink(
                CongratulationsActivity::class.java,
                CongratulationsScreen::class.java,
                argsMap
            )
            activity?.navigateTo(link)
        }
    }

    override fun createView(context: Context): View {
        val contentView = super.createView(context) as ViewGroup
        this.contentView = contentView

        closeButton = contentView.findViewById<UserEventImageView>(R.id.close_button)
        closeButton.setOnClickListener(clickListener)

        sendEmailButton = contentView.findViewById<SKButton>(R.id.send_button)
        sendEmailButton.setOnClickListener(clickListener)

        cancelButton = contentView.findViewById<SKButton>(R.id.cancel_button)
        cancelButton.setOnClickListener(clickListener)

        // The user email from the spec is formatted into the description; if the spec is null,
        // null is passed as the argument.
        contentView.findViewById<TextView>(R.id.description).text =
            contentView.context.getString(
                R.string.user_profile_screen_create_password_overlay_description,
                spec?.userEmail
            )

        return this.contentView!!
    }

}
