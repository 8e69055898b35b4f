/*
 * Lets the user request a password-reset email for the address they type. createScreen inflates
 * the layout, registers this screen as text watcher and click listener, and disables the send
 * button. Each edit re-checks the trimmed email and switches the field background, error label and
 * button state. A click shows a blocking progress dialog and sends a reset request with this
 * screen as listener. onResponse dismisses the dialog and then shows an error, a congratulation
 * screen followed by closing this one, or a server message dialog. onDestroy cancels calls tied to
 * the last request.
 */
package com.melmetro.app.account

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ScrollView
import app.api.FetchResultListener
import app.screen.registry.hideKeyboard as hideSoftKeyboard
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordRequest
import com.melmetro.app.fetchers.api.skapi.UserResetPasswordResponse
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.DialogUtils
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKEditText
import com.melmetro.app.widget.SKTextView
import network.ApiResponse2
import com.melmetro.app.validators.EmailValidator

class ForgotPasswordScreenV2 :
    AppScreen(),
    FetchResultListener,
    TextWatcher,
    OnClickListener {
    
    private lateinit var emailEditText: SKEditText

    private lateinit var errorTextLbl: SKTextView
    private lateinit var sendButton: SKButton

    private lateinit var progressDialog: ProgressDialog

    private var resetPasswordRequest: UserResetPasswordRequest? = null

    private lateinit var alertViewFactory: DialogsManager
    public override fun init(
        screenGlobals: ScreenGlobals,
        params: Map<String, String>?) {
        // alertViewFactory is lateinit and onResponse reads it, so init must run before any
        // response arrives.
        this.alertViewFactory = screenGlobals.dialogsManager
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        refreshScreen()
    }

    override fun createScreen(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        
        var view = inflater.inflate(R.layout.forgot_password_screen_v2, container, false)
        val scrollView = view as ScrollView
        
        // The cast above and these !! calls require the layout root to be a ScrollView containing
        // all three ids; creation throws otherwise.
        emailEditText = scrollView.findViewById<SKEditText>(R.id.email_edit_text)!!
        emailEditText.requestFocus()

        errorTextLbl = scrollView.findViewById<SKTextView>(R.id.invalid_email_error_txt)!!
        sendButton = scrollView.findViewById<SKButton>(R.id.send_button)!!
        
        emailEditText.addTextChangedListener(this)
        sendButton.setOnClickListener(this)

        val currentActivity = baseActivity
        // The activity's keyboard, by its focused view: this screen's own view is not set while it is built.
        hideSoftKeyboard()

        // setButtonState(true) is called only from afterTextChanged with a valid address, so an
        // untouched or empty field cannot be submitted.
        sendButton.setButtonState(false)

        return scrollView
    }

    /**
     * Recomputed on every read from the current input; an empty trimmedInput is rejected before
     * EmailValidator is consulted.
     */
    private val isEmailValid: Boolean
        
        get() {
            val email = emailEditText.trimmedInput
            return if (TextUtils.isEmpty(email)) {
                false
            } else EmailValidator.isValid(email)

        }

    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        
    }

    /**
     * Runs after every edit, so deleting one character from a valid address at once shows the
     * error background and label and disables send, and retyping it restores both.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (this.isEmailValid) {
            emailEditText.background = resources.getDrawable(R.drawable.edit_text_background_v2, null)
            errorTextLbl.visibility = View.GONE
            sendButton.setButtonState(true)
        } else {
            emailEditText.setBackground(resources.getDrawable(R.drawable.error_background_v2, null))
            errorTextLbl.visibility = View.VISIBLE
            errorTextLbl.text = context?.getString(R.string.forgot_password_screen_v2_email_address_is_invalid_error)
            sendButton.setButtonState(false)

        }
    }

    override fun onClick(view: View?) {
        val email = emailEditText.trimmedInput
        hideKeyboard()

        // This four-argument overload makes the dialog non-cancelable, so the user cannot tap send
        // again until onResponse dismisses it.
        progressDialog = ProgressDialog.show(activity, "", this.getString(R.string.forgot_password_screen_loading_text), true)

        // Kept in a field so onDestroy can cancel the call registered for it; each click replaces
        // the previous request.
        resetPasswordRequest = UserResetPasswordRequest()

        resetPasswordRequest!!.email = email
        SKAPIRetrofit.userResetPassword(resetPasswordRequest, this)
    }

    override fun onFailure(
        iapiObject: IAPIObject?, apiResponse2: ApiResponse2?) {

    }

    override fun onResponse(
        iapiObject: IAPIObject?, apiResponse2: ApiResponse2?) {
        // Dismissed before any check so every outcome clears the spinner; a null apiResponse2 does
        // nothing further.
        DialogUtils.dismiss(progressDialog)

        apiResponse2?.let { response ->
            val resp = response.data as UserResetPasswordResponse?
            if (!response.success) {
                // A failed response shows the error and returns before its data's status is read.
                alertViewFactory.showError(response)
                return
            }
            // Status 1 carries a message to show in a dialog instead of the success screen
            if (resp?.status == null || resp.status != 1) {

                val title = requireContext().getString(R.string.congratulation_screen_email_title)
                val message = requireContext().getString(R.string.congratulation_screen_email_subtitle)
                showCongratulationScreen(title, message, ForgotPasswordScreenV2::class.java, false)

                // Closes this screen, which returns to ChangePasswordScreenV2 when that opened it.
                popScreen()

            } else {
                // The button callback only dismisses the dialog, leaving this screen open so the
                // user can edit the address and send again.
                alertViewFactory.createDialog(
                    false, null, resp.message,
                    resp.dismissButtonLabel, { reference ->
                        SKDialogFragment.dismissDialog(reference)
                    }, null)
            }

        }

    }

    override fun onDestroy() {
        // Cancels calls registered for the last request before teardown, then clears the field so
        // it is not reused.
        if (resetPasswordRequest != null) RetrofitUtils.cancelCallsFor(this.resetPasswordRequest)
        resetPasswordRequest = null
        super.onDestroy()
    }
    
}
