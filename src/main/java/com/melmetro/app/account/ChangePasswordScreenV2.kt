/*
 * Runs a change-password screen with three fields for the current, new and retyped password, each
 * with its own error label, and a Save button that is enabled only while isFormValid holds. Focus
 * listeners and one shared TextWatcher show or clear the error labels as the user types or moves
 * between fields. Leaving a non-blank current-password field sends a validation request to the
 * backend. Save sends the change request, and both requests report back through onResponse on this
 * same object, which compares the incoming request to each request field to tell them apart. Views
 * are found in createScreen, listeners are bound in onScreenDidShow, and onDestroy cancels pending
 * calls for both requests.
 */
package com.melmetro.app.account

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import app.api.FetchResultListener
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordRequest
import com.melmetro.app.fetchers.api.skapi.UserChangePasswordResponse
import com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordRequest
import com.melmetro.app.fetchers.api.skapi.UserValidateCurrentPasswordResponse
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.viewmodel.UserProfileViewModel
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKEditText
import com.melmetro.app.widget.SKTextView
import dagger.hilt.android.AndroidEntryPoint
import network.ApiResponse2

@AndroidEntryPoint
class ChangePasswordScreenV2 : ChangePasswordScreenV2Base(), FetchResultListener {

    private lateinit var titleTxt: SKTextView
    private lateinit var oldPassEt: SKEditText
    private lateinit var oldPassErrorTxt: SKTextView
    private lateinit var newPassEt: SKEditText
    private lateinit var newPassErrorTxt: SKTextView
    private lateinit var retypePassEt: SKEditText
    private lateinit var retypePassErrorTxt: SKTextView
    private lateinit var saveButton: SKButton
    private lateinit var forgotPasswordBtn: SKTextView
    private lateinit var alertFactory: DialogsManager
    private lateinit var userAccount: UserAccount
    /**
     * The two request objects are reused for every call. They also act as the keys that onResponse
     * compares against and that onDestroy passes to cancelCallsFor.
     */
    private val changePasswordRequest = UserChangePasswordRequest()
    private val validateCurrentPasswordRequest = UserValidateCurrentPasswordRequest()
    private val viewModelDelegate: UserProfileViewModel by viewModels<UserProfileViewModel>()
    private val backClickListener = View.OnClickListener { hideKeyboard() }
    /**
     * The focusOn flag is not checked, so this runs both when the field gains focus and when it
     * loses it.
     */
    private var oldPassFocusListener = View.OnFocusChangeListener { view, focusOn ->
        // Cases:
        //     a. Empty -> empty field error.
        //     b. Not empty -> send backend request to check if the password is correct.
        val editableText = oldPassEt.editableText
        if (editableText == null || editableText.isBlank()) { //case a
            if (oldPassEt.editableText.isBlank()) {
                // Setting non-empty error text here makes hasNoOldPassError false, which keeps
                // Save disabled until clearFieldError empties the text again.
                oldPassErrorTxt.setVisibility(View.VISIBLE)
                oldPassErrorTxt.setText(
                    context?.getString(R.string.user_profile_screen_empty_field_error_message)
                )
                oldPassEt.setBackground(
                    resources.getDrawable(
                        R.drawable.error_background_v2,
                        null))
            }
        } else {//Case b
            // The result arrives later in onResponse. The refreshSaveButton call below uses the
            // labels as they are now, and the response handler refreshes the button again.
            validateCurrentPasswordRequest.currentPassword = oldPassEt.text.toString()
            SKAPIRetrofit.userValidateCurrentPassword(validateCurrentPasswordRequest, this)
        }

        refreshSaveButton()
    }
    private var newPassFocusListener = View.OnFocusChangeListener { view, focusOn ->
        // The new password must differ from the old one
        val editableText = newPassEt.text
        if (editableText != null && !editableText.isBlank()) {
            val editableText = oldPassEt.text
            if (editableText != null &&
                !editableText.isBlank()) {
                // Only reached when both fields hold non-blank text; if either is blank, any
                // earlier new-password error is cleared below unless the new password is too short.
                if (newPassEt.text.toString() == oldPassEt.text.toString()) {
                    newPassErrorTxt.setVisibility(View.VISIBLE)
                    newPassErrorTxt.text = context?.getString(R.string.change_password_screen_v2_new_password_must_be_different_than_the_old_one_error)
                    newPassEt.background = resources.getDrawable(
                        R.drawable.error_background_v2,
                        null
                    )
                    // The early return leaves the mismatch error in place and skips the
                    // length-based clearing below.
                    return@OnFocusChangeListener
                }
            }
        }
        // A null text counts as length 0. Below 6 characters, any error set by the text watcher
        // stays. For example, old "secret1" and new "abc" leave the label unchanged, while new
        // "abc1234" clears it.
        if ((newPassEt.text?.length ?: 0) >= MIN_PASSWORD_LENGTH) {
            clearFieldError(newPassEt, newPassErrorTxt)
        }
    }
    private val passwordTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // The same watcher is attached to all three fields, so the changed Editable is
            // compared by identity with each field's editableText to find which field was edited.
            if (s === oldPassEt.editableText) {
                // old pass after text changed
                clearFieldError(oldPassEt, oldPassErrorTxt)
            }
            else if (s === newPassEt.editableText) {
                // new pass after text changed
                newPassEt.text?.let {
                    // For example, "abc12" (5 characters) shows the length error and "abc123" (6
                    // characters) clears it. Equality with the old password is checked only in the
                    // focus listener and in isNewPassValid.
                    if (it.length < MIN_PASSWORD_LENGTH) {
                        newPassErrorTxt.setVisibility(View.VISIBLE)
                        newPassErrorTxt.setText(context?.getString(R.string.change_password_screen_v2_new_password_incorrect_number_of_characters_error))
                        newPassEt.background = resources.getDrawable(
                            R.drawable.error_background_v2,
                            null
                        )
                    }
                    else {
                        clearFieldError(newPassEt, newPassErrorTxt)
                    }
                }
                refreshSaveButton()
            }
            else if (s === retypePassEt.editableText) {
                // retype pass after text changed
                if (!isRetypePassMatching()) {
                    // A blank retype field also counts as not matching, so emptying it shows the
                    // mismatch error.
                    retypePassErrorTxt.setVisibility(View.VISIBLE)
                    retypePassErrorTxt.setText(resources.getString(R.string.reset_password_screen_passwords_do_not_match_error_text))
                    retypePassEt.background = resources.getDrawable(
                        R.drawable.error_background_v2,
                        null
                    )
                }
                else {
                    clearFieldError(retypePassEt, retypePassErrorTxt)
                }
                refreshSaveButton()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // not used
        }
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // not used
        }
    }
    private var saveClickListener = View.OnClickListener {
        // Only the old and new passwords are sent; the retyped value is checked only on the
        // client.
        changePasswordRequest.newPassword = newPassEt.text.toString()
        changePasswordRequest.oldPassword = oldPassEt.text.toString()
        SKAPIRetrofit.userChangePassword(changePasswordRequest, this)
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling by request object stops pending calls from reaching onResponse after the
        // screen is destroyed.
        RetrofitUtils.cancelCallsFor(changePasswordRequest)
        RetrofitUtils.cancelCallsFor(validateCurrentPasswordRequest)
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(
            R.layout.change_password_screen_v2, container, false) as ScrollView
        val inputLayout = rootView.findViewById<ConstraintLayout>(R.id.input_layout)!!
        inputLayout.setOnClickListener(backClickListener)

        titleTxt = rootView.findViewById<SKTextView>(R.id.title_txt)!!
        oldPassEt = rootView.findViewById<SKEditText>(R.id.old_pass_edittext)!!
        oldPassErrorTxt = rootView.findViewById<SKTextView>(R.id.old_pass_error_txt)!!
        newPassEt = rootView.findViewById<SKEditText>(R.id.new_pass_edittext)!!
        newPassErrorTxt = rootView.findViewById<SKTextView>(R.id.new_pass_error_txt)!!
        retypePassEt = rootView.findViewById<SKEditText>(R.id.retype_pass_edittext)!!
        retypePassErrorTxt = rootView.findViewById<SKTextView>(R.id.retype_pass_error_txt)!!
        saveButton = rootView.findViewById<SKButton>(R.id.save_button)!!
        forgotPasswordBtn = rootView.findViewById<SKTextView>(R.id.forgot_password_btn)!!
        // Focus and the keyboard are requested only when the fragment is not being removed.
        if (!isRemoving) {
            oldPassEt.requestFocus()
            showKeyboard()
        }
        // Save starts disabled and is only refreshed by the focus and text listeners and the
        // current-password check's response.
        saveButton.setButtonState(false)
        refreshScreen()
        return rootView
    }
    override fun init(screenGlobals: ScreenGlobals,
                                    params: Map<String, String>?) {
        // These lateinit fields are read in onResponse, so init must run before any response
        // arrives.
        userAccount = screenGlobals.userAccount
        alertFactory = screenGlobals.dialogsManager
    }

    override fun onScreenDidShow() {
        // Listeners are bound each time the screen is shown; the watcher is removed before it is
        // added again, while setOnFocusChangeListener replaces the previous
        // listener.
        bindListeners()
        refreshScreen()
        super.onScreenDidShow()
    }

    override fun onScreenDidHide() {
        hideKeyboard()
        super.onScreenDidHide()
    }


    private fun bindListeners() {
        oldPassEt.setOnFocusChangeListener(oldPassFocusListener)
        oldPassEt.removeTextChangedListener(passwordTextWatcher)
        oldPassEt.addTextChangedListener(passwordTextWatcher)
        newPassEt.setOnFocusChangeListener(newPassFocusListener)
        newPassEt.removeTextChangedListener(passwordTextWatcher)
        newPassEt.addTextChangedListener(passwordTextWatcher)
        retypePassEt.removeTextChangedListener(passwordTextWatcher)
        retypePassEt.addTextChangedListener(passwordTextWatcher)
        saveButton.setOnClickListener(saveClickListener)
        forgotPasswordBtn.setOnClickListener {
            goToScreen(ForgotPasswordScreenV2::class.java, null)
        }
    }

    override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {

    }

    override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {
        // change password response
        if (request === changePasswordRequest) {
            // A null response is ignored apart from hiding the keyboard.
            if (response != null) {
                if (response.success) {
                    viewModelDelegate.trackProfileAttributes()
                    val body = response.data as UserChangePasswordResponse
                    // Status 0 means success. The account applies its changes, a congratulation
                    // screen is shown, and this screen is popped.
                    if (body.status == 0) {
                        //success
                        userAccount.applyChanges()
                        val title = requireContext().getString(R.string.congratulation_screen_password_title)
                        val subtitle = requireContext().getString(R.string.congratulation_screen_password_subtitle)
                        showCongratulationScreen(title, subtitle, ChangePasswordScreenV2::class.java, false)
                        popScreen()
                    } else {
                        // For accounts with Facebook or Google connected, a non-zero status shows
                        // the server's errorMsg under the old-password field, which also blocks
                        // Save through hasNoOldPassError. Other accounts get an error dialog
                        // instead.
                        if (userAccount.isFacebookConnected || userAccount.isGoogleConnected) {
                            // old pass error
                            oldPassErrorTxt.setVisibility(View.VISIBLE)
                            oldPassErrorTxt.setText(body.errorMsg)
                            oldPassEt.background = resources.getDrawable(
                                R.drawable.error_background_v2,
                                null
                            )
                        } else {
                            alertFactory.showError(response)
                        }
                    }
                } else {
                    // failure
                    alertFactory.showError(response)
                }
            }
            hideKeyboard()
        }

        // validate current password response
        if (request == validateCurrentPasswordRequest && response != null) {
            // The body may be null. In that case neither status branch runs and only the Save
            // button is refreshed.
            val body = response.data as UserValidateCurrentPasswordResponse?
            if (response.success) {
                // Status 2 marks the current password as wrong and status 1 clears its error. Any
                // other status leaves the label as it was.
                if (body?.status != null && body.status == INCORRECT_PASSWORD_STATUS) { // old pass is wrong
                    oldPassErrorTxt.setVisibility(View.VISIBLE)
                    oldPassErrorTxt.setText(context?.getString(R.string.change_password_screen_v2_incorrect_original_password_error))
                    oldPassEt.background = resources.getDrawable(
                        R.drawable.error_background_v2,
                        null)
                } else if(body?.status != null && body.status == FIELD_ERROR_STATUS) {
                    clearFieldError(oldPassEt, oldPassErrorTxt)
                }
                refreshSaveButton()
            } else {
                // failure
                alertFactory.showError(response)
            }
        }
    }

    private fun refreshSaveButton() {
        saveButton.setButtonState(isFormValid())
    }
    private fun isFormValid(): Boolean {
        // All three checks must pass. For example, old "pass11", new "pass22" and retype "pass22"
        // enable Save, while a retype of "pass2" disables it.
        return hasNoOldPassError() && isNewPassValid() && isRetypePassMatching()
    }
    private fun hasNoOldPassError(): Boolean {
        // This check reads the label's text, not its visibility, so it relies on clearFieldError
        // setting the text to an empty string.
        return oldPassErrorTxt.text.isEmpty()
    }
    private fun isNewPassValid(): Boolean {
        // A null new-password text yields false. The comparison with the old password repeats the
        // focus listener's rule, so an unchanged password never enables Save.
        return newPassEt.text?.let {
            it.length >= MIN_PASSWORD_LENGTH &&
            newPassEt.text.toString() != oldPassEt.text.toString()
        } ?: false
    }
    private fun isRetypePassMatching(): Boolean {
        val editable = retypePassEt.text
        // A blank retype always returns false, even when the new password is blank too.
        if (editable != null && !editable.isBlank()) {
            val retypePass = editable.toString()
            return retypePass == newPassEt.text.toString()
        }
        return false
    }

    private fun clearFieldError(field: SKEditText, errorText: SKTextView) {
        // This restores the normal background that replaces error_background_v2, then hides and
        // empties the label so hasNoOldPassError can become true again.
        field.background = resources.getDrawable(R.drawable.edit_text_background_v2, null)
        errorText.setVisibility(View.GONE)
        errorText.setText("")
    }

    companion object {
        /**
         * MIN_PASSWORD_LENGTH is the lower bound used by the watcher, the focus listener and
         * isNewPassValid. The two status values are compared only in the validate-password
         * response.
         */
        private const val MIN_PASSWORD_LENGTH = 6
        private const val INCORRECT_PASSWORD_STATUS = 2
        private const val FIELD_ERROR_STATUS = 1
    }
}
