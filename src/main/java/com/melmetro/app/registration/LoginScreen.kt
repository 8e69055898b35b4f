/*
 * Drives the login step of the sign-in flow using AuthV4Screen's shared fields and buttons:
 * email/password submission, Facebook and Google login, forgot-password and a switch to
 * registration. Before the first button action it may ask credentialController for a saved
 * credential. The answer comes back through onNotification, which either logs in with that
 * credential or, on failure, resumes the action recorded in pendingAuthAction and
 * pendingAuthMedium. Results that arrive while no activity is current are parked in the pending
 * fields and replayed by onResume. onScreenDidShow can also submit an auth code or prefill the
 * fields from the screen params.
 */
package com.melmetro.app.registration

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import account.auth.AuthInfo
import com.melmetro.app.R
import com.melmetro.app.account.CredentialStorageController.CredentialRetrieveFailureReason
import com.melmetro.app.account.SignUpCredentials
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.widget.SKButton
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import analytics.EventData

@StabilityInferred(parameters = 0)
class LoginScreen : AuthV4Screen(), INotificationObserver {

    /**
     * Action and medium the user clicked when a deferred credential lookup was started;
     * handleCredentialRetrieveFailure reads them to continue that action, then clears them.
     */
    private var pendingAuthAction: AuthAction? = null
    private var pendingAuthMedium: AuthMedium? = null
    /**
     * True when a saved-credential lookup should run on the first button action rather than at
     * creation; startCredentialRetrieval clears it, so later clicks go straight to their action.
     */
    private var credentialCheckPending = false
    /**
     * Set when a lookup result arrived while no activity was current; onResume then replays
     * pendingCredential or pendingFailureReason.
     */
    private var hasPendingCredential = false
    private var pendingCredential: SignUpCredentials? = null
    private var pendingFailureReason: CredentialRetrieveFailureReason? = null
    private var actionButton: SKButton? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // super builds the shared layout; the non-null assertion makes a null view throw here
        // instead of failing on the field setup below.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        emailTextField.setHint(R.string.login_picker_v4_screen_email_hint)
        passwordTextField.setHint(R.string.login_picker_v4_screen_password_hint)

        // The forgot-password link is used as auxButton and routed to onClick like the other
        // buttons.
        auxButton = rootView.findViewById(R.id.forgot_password)
        auxButton?.setWidthToTextWidth(0.0f)
        auxButton?.visibility = View.VISIBLE
        auxButton?.setOnClickListener(this)

        titleTextView.setText(R.string.login_picker_v4_screen_header)
        subtitleTextView.visibility = View.GONE

        emailButton.setButtonText(R.string.login_picker_v4_screen_submit_button_title)
        facebookButton.setButtonText(R.string.login_picker_v4_screen_social_button_title)
        googleButton.setButtonText(R.string.login_picker_v4_screen_social_button_title)
        switchPrompt.setText(R.string.login_picker_v4_screen_sign_up_prompt)
        switchButton.setText(R.string.login_picker_v4_screen_sign_up_button_title)

        // A deferred lookup is wanted only when the activity is not showing phone verification.
        credentialCheckPending =
            !(baseActivity as LoginRegistrationActivity).shouldShowPhoneVerification()
        // Without a deferred check, saved credentials are looked up right away
        if (!isRegistrationOptional() && !credentialCheckPending) {
            // Observers are registered before the lookup starts, so a result delivered during
            // retrieveCredential is not missed.
            notificationCenter?.addObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS", false)
            notificationCenter?.addObserver(this, "CREDENTIAL_RETRIEVE_FAILURE", false)
            credentialController?.retrieveCredential(baseActivity)
        }

        return rootView
    }

    override fun initViews() {
        // Each button gets its own analytics EventData tagged with this flow's id; a new object is
        // built for each binding rather than changing the previous one.
        var data = EventData(
            30,
            7,
        )
        data.setFlowId(flowId)
        facebookButton.bindElement(data, getEventLogger(), null)
        data = EventData(
            70,
            7,
        )
        data.setFlowId(flowId)
        googleButton.bindElement(data, getEventLogger(), null)
        data = EventData(
            43,
            7,
        )
        data.setFlowId(flowId)
        emailButton.bindElement(data, getEventLogger(), null)
        data = EventData(
            290,
            7,
        )
        data.setFlowId(flowId)
        auxButton?.bindElement(data, getEventLogger(), null)
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        super.onNotification(event, args)
        // Results are ignored while another screen is active, and the observers stay registered in
        // that case, so a later event can still be handled.
        if (!isActiveScreen()) {
            return
        }
        if ("CREDENTIAL_RETRIEVE_SUCCESS" == event) {
            // Both observers are dropped on either outcome, so only the first result of a lookup
            // is acted on.
            notificationCenter?.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_SUCCESS")
            notificationCenter?.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_FAILURE")
            // Success and failure both carry their payload under RETRIEVED_CREDENTIAL_KEY: a
            // SignUpCredentials here, a failure reason in the branch below.
            val retrievedCredential = args?.get("RETRIEVED_CREDENTIAL_KEY") as SignUpCredentials
            // Without a current activity the login is not started now; the result is parked
            // instead.
            if (getScreenGlobals().appActivityManager.currentActivity != null) {
                loginWithSavedCredential(retrievedCredential)
            } else {
                // Handled in onResume
                hasPendingCredential = true
                pendingCredential = retrievedCredential
            }
        } else if ("CREDENTIAL_RETRIEVE_FAILURE" == event) {
            notificationCenter?.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_SUCCESS")
            notificationCenter?.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_FAILURE")
            val failureReason = args?.get("RETRIEVED_CREDENTIAL_KEY") as CredentialRetrieveFailureReason
            if (getScreenGlobals().appActivityManager.currentActivity != null) {
                handleCredentialRetrieveFailure(failureReason)
            } else {
                // Handled in onResume
                hasPendingCredential = true
                pendingFailureReason = failureReason
            }
        }
    }

    override fun onBackPressed(): AppScreen.BackPressedState? {
        // Back is blocked while the user is not logged in and registration is mandatory; in that
        // case no back event is logged either.
        if (!userAccountDataSource.isLoggedInCheck() &&
            !isRegistrationOptional()
        ) {
            return AppScreen.BackPressedState.DONT_GO_BACK
        }
        val data = EventData(
            317,
            25,
        )
        data.setFlowId(flowId)
        getEventLogger().logEvent(data)
        return super.onBackPressed()
    }

    override fun validatePassword(showErrorMessage: Boolean): Boolean {
        // Earlier error state is cleared first, so an entry that is now valid loses its icon and
        // message.
        passwordInputLayout.error = null
        animateViewVisibility(passwordErrorIcon, false)
        // Only emptiness is checked here. When showErrorMessage is false, an empty field returns
        // false without showing anything.
        if (TextUtils.isEmpty(passwordTextField.input)) {
            if (showErrorMessage) {
                animateViewVisibility(passwordErrorIcon, true)
                passwordInputLayout.error =
                    getString(R.string.login_picker_v4_screen_password_invalid_text)
            }
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        // Both the sign-up prompt and its button open registration, which may first run the
        // deferred credential lookup; any other view just hides the keyboard.
        if (v == emailButton) {
            submitEmailLogin()
        } else if (v == auxButton) {
            openForgotPassword()
        } else if (v == facebookButton) {
            loginWithFacebook()
        } else if (v == googleButton) {
            loginWithGoogle()
        } else if (v == switchPrompt) {
            openRegister()
        } else if (v == switchButton) {
            openRegister()
        } else if (v == actionButton) {
            Unit
        } else {
            hideKeyboard()
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        super.onEditorAction(v, actionId, event)
        // Returning false leaves the editor action unconsumed, so default handling still runs
        // after the login attempt.
        if (actionId == 6) {
            submitEmailLogin()
            hideKeyboard()
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // A parked credential is handled before, and instead of, a parked failure reason.
        if (hasPendingCredential) {
            hasPendingCredential = false
            val credential = pendingCredential
            if (credential != null) {
                pendingCredential = null
                loginWithSavedCredential(credential)
                return
            }
            val failureReason = pendingFailureReason
            if (failureReason != null) {
                pendingFailureReason = null
                handleCredentialRetrieveFailure(failureReason)
            }
        }
    }

    private fun loginWithSavedCredential(credential: SignUpCredentials) {
        // Each saved medium is replayed differently: EMAIL re-submits the stored email and
        // password, FACEBOOK restarts its flow with no info, and GOOGLE passes only the stored
        // email. Any other or null medium is logged and ignored.
        when (credential.authMedium) {
            AuthMedium.EMAIL -> {
                val authInfo = AuthInfo()
                authInfo.setEmailAndPassword(credential.email, credential.password)
                authFlowController?.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.EMAIL, authInfo)
            }

            AuthMedium.FACEBOOK -> startFacebookLogin()
            AuthMedium.GOOGLE -> {
                val authInfo = AuthInfo()
                authInfo.updateGoogleEmail(credential.email)
                authFlowController?.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.GOOGLE, authInfo)
            }

            else -> {
                LoggerManager.getInstance().helper.log(
                    Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value,
                    "Tried to use saved credential with null skCredential. Return early as no action to take here."
                )
            }
        }
    }

    private fun startFacebookLogin() {
        authFlowController?.startAuth(AuthAction.LOGIN, AuthMedium.FACEBOOK)
    }

    private fun startGoogleLogin() {
        authFlowController?.startAuth(AuthAction.LOGIN, AuthMedium.GOOGLE)
    }

    private fun loginWithGoogle() {
        // startCredentialRetrieval returns true when it launched a lookup; Google login then waits
        // for the lookup result instead of starting here.
        if (!startCredentialRetrieval(AuthAction.LOGIN, AuthMedium.GOOGLE)) {
            startGoogleLogin()
        }
    }

    private fun loginWithFacebook() {
        if (!startCredentialRetrieval(AuthAction.LOGIN, AuthMedium.FACEBOOK)) {
            startFacebookLogin()
        }
    }

    private fun submitEmailLogin() {
        // Both validators run before the check, so errors on both fields show at once.
        val emailValid = validateEmail(true)
        val passwordValid = validatePassword(true)
        if (emailValid && passwordValid) {
            // The email is trimmed, but the password is sent exactly as typed.
            val email = emailTextField.trimmedInput
            val password = passwordTextField.input
            val authInfo = AuthInfo()
            authInfo.setEmailAndPassword(email, password)
            authFlowController?.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.EMAIL, authInfo)
        }
    }

    private fun openForgotPassword() {
        val email = emailTextField.trimmedInput
        var args: HashMap<String, String>? = null
        // The typed email is passed to the forgot-password screen only when it is non-empty;
        // otherwise no args are passed.
        if (!TextUtils.isEmpty(email)) {
            args = HashMap()
            args["email"] = email
        }
        goToScreen(ForgotPasswordScreen::class.java, args)
    }

    private fun openAuthCodeDeferred() {
        openAuthCodeScreen()
    }

    private fun openRegisterDeferred() {
        openRegisterScreen()
    }

    private fun openAuthCodeScreen() {
        // Auth-code login goes to EmailLoginScreen and passes this screen's own params along.
        goToScreen(EmailLoginScreen::class.java, getParams())
    }

    private fun openRegister() {
        // REGISTER with a null medium always starts a lookup when a check is pending, because the
        // action is not LOGIN.
        if (!startCredentialRetrieval(AuthAction.REGISTER, null)) {
            openRegisterScreen()
        }
    }

    private fun openRegisterScreen() {
        val eventData = EventData(
            42,
            7,
        )
        eventData.setFlowId(flowId)
        getEventLogger().logEvent(eventData)
        goToScreen(RegisterScreen::class.java, null)
    }

    private fun handleCredentialRetrieveFailure(failureReason: CredentialRetrieveFailureReason) {
        // The pending values are copied to locals because the fields are cleared at the end of
        // this method, before the dialog's OK callback can run.
        val authAction = pendingAuthAction
        val authMedium = pendingAuthMedium
        when (failureReason) {
            // With no saved credential, or a declined prompt, the clicked action proceeds as if no
            // lookup had happened.
            CredentialRetrieveFailureReason.NO_CREDENTIAL,
            CredentialRetrieveFailureReason.USER_DECLINED,
                -> {
                handleAuthAction(authAction, authMedium)
            }

            CredentialRetrieveFailureReason.ERROR_RETRIEVING -> {
                // A retrieval error shows a dialog; its OK button continues the clicked action and
                // dismisses the dialog.
                dialogManager?.createDialog(
                    true,
                    null,
                    getString(R.string.credential_alert_view_error_retrieving_credential_message),
                    getString(R.string.common_alert_ok),
                    {
                        handleAuthAction(authAction, authMedium)
                        SKDialogFragment.dismissDialog(it)
                        Unit
                    },
                    null,
                )
            }

            else -> Unit
        }
        pendingAuthAction = null
        pendingAuthMedium = null
    }

    fun handleAuthAction(authActionClicked: AuthAction?, authMediumClicked: AuthMedium?) {
        // Register and email login are posted to the current thread's looper and run after this
        // call returns; Facebook and Google start at once. A null action, or LOGIN with a null or
        // other medium, does nothing.
        if (authActionClicked === AuthAction.REGISTER) {
            Handler().post(::openRegisterDeferred)
            return
        }
        if (authActionClicked === AuthAction.LOGIN) {
            when (authMediumClicked) {
                AuthMedium.FACEBOOK -> startFacebookLogin()
                AuthMedium.GOOGLE -> startGoogleLogin()
                AuthMedium.EMAIL -> Handler().post(::openAuthCodeDeferred)
                else -> Unit
            }
        }
    }

    private fun startCredentialRetrieval(
        authActionClicked: AuthAction?,
        loginMethodClicked: AuthMedium?,
    ): Boolean {
        // Returning false tells the caller to perform its action directly.
        if (!credentialCheckPending) {
            return false
        }
        // Facebook login with the previously used medium skips the saved credential lookup
        if (authActionClicked !== AuthAction.LOGIN ||
            loginMethodClicked !== AuthMedium.FACEBOOK ||
            loginMethodClicked !== sessionManager?.previousAuthMedium
        ) {
            // Example: LOGIN with GOOGLE records the action, clears the flag and starts a lookup.
            // LOGIN with FACEBOOK, when previousAuthMedium is FACEBOOK, skips this block and
            // returns false, so Facebook login starts directly.
            pendingAuthAction = authActionClicked
            pendingAuthMedium = loginMethodClicked
            credentialCheckPending = false
            notificationCenter?.addSyncObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS")
            notificationCenter?.addSyncObserver(this, "CREDENTIAL_RETRIEVE_FAILURE")
            credentialController?.retrieveCredential(baseActivity)
            return true
        }
        return false
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        val args = getParams()
        // auth_code takes precedence over email and password; for example, params with an empty
        // auth_code and an email set fall through to prefilling the email.
        val email = args?.get("email")
        val password = args?.get("password")
        val authCode = args?.get("auth_code")
        if (!TextUtils.isEmpty(authCode)) {
            // Submission is posted so it runs after this callback returns; authCode is non-empty
            // here, so the non-null assertion holds.
            Handler().post { submitAuthCode(authCode!!) }
        } else if (!TextUtils.isEmpty(email)) {
            emailTextField.setText(email)
            // Without a prefilled password, focus moves to the password field.
            if (!TextUtils.isEmpty(password)) {
                passwordTextField.setText(password)
            } else {
                passwordTextField.requestFocus()
            }
        }
    }

    private fun submitAuthCode(authCode: String) {
        // The check trims the code, but the code is stored untrimmed.
        if (!validateAuthCode(authCode)) {
            return
        }
        val authInfo = AuthInfo()
        authInfo.updateAuthCode(authCode)
        authFlowController?.startAuthWithInfo(AuthAction.LOGIN, AuthMedium.AUTH_CODE, authInfo)
    }

    private fun validateAuthCode(authCode: String): Boolean {
        // Leftover email and password errors are cleared, since the auth code does not come from
        // those fields.
        emailInputLayout.error = null
        passwordInputLayout.error = null
        emailErrorIcon.visibility = View.GONE
        passwordErrorIcon.visibility = View.GONE
        // A whitespace-only code such as "  " trims to empty and shows an error dialog instead of
        // starting auth.
        if (TextUtils.isEmpty(authCode.trim())) {
            dialogManager?.createDialog(
                false,
                null,
                getString(R.string.email_login_screen_auth_code_missing_error),
                getString(R.string.common_alert_ok),
                {
                    SKDialogFragment.dismissDialog(it)
                    Unit
                },
                null,
            )
            return false
        }
        return true
    }

    fun createGuestSession() {
        // A user who is already logged in, or has no country or region, leaves through
        // finishWithDecline instead of getting a guest session.
        if (userAccountDataSource.isLoggedInCheck() ||
            !userAccountDataSource.hasCountryOrRegion()
        ) {
            val activity = baseActivity as LoginRegistrationActivity
            activity.finishWithDecline()
        } else {
            // A missing country id is set to 1 before the guest request.
            if (userAccountDataSource.getCountryId() == null) {
                userAccountDataSource.setCountryId(1)
            }
            // Observers for the guest request outcome are added before createGuest is called.
            notificationCenter?.addSyncObserver(
                this,
                "CreateGuestRequestSuccess",
            )
            notificationCenter?.addSyncObserver(
                this,
                "CreateGuestRequestFailure",
            )
            userAccountDataSource.createGuest(4)
        }
    }
}
