/*
 * Runs the sign-in screen. It binds e-mail and password fields to MoburstSignInViewModel, shows
 * inline validation errors, and renders a legal statement with two tappable phrases. Results from
 * the authenticator, guest creation and stored-credential lookups arrive as NotificationCenter
 * events in onNotification. That method finishes the hosting activity, moves the first-use flow
 * on, or shows a dialog or overlay. The order is: init supplies the services, createScreen
 * inflates the binding and registers the authenticator observers, onActivityCreated subscribes to
 * view-model LiveData, and onDestroy removes every observer. Link parameters are applied once the
 * screen shows and again through updateParams.
 */
package com.melmetro.app.launch

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import app.databinding.MoburstSignInScreenBinding
import app.overlay9.ServiceLocator
import app.overlay.OverlayListener
import app.overlay6.AbstractOverlay
import app.overlay6.OverlaysManager
import com.melmetro.app.account.CredentialStorageController
import com.melmetro.app.account.SignUpCredentials
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.activities.MoburstLoginRegistrationActivity
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.registration.ForgotPasswordScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.SKAssertion
import com.melmetro.app.util.WebViewClickableSpan
import com.melmetro.app.util.expandTouchDelegate
import java.util.HashMap

@dagger.hilt.android.AndroidEntryPoint
class MoburstSignInScreen : HiltSignInScreen(), INotificationObserver {
    /**
     * Assigned in init from ScreenGlobals. handleAuthenticatorSuccess and onScreenDidShow read it
     * to choose between the first-use flow and a normal finish.
     */
    lateinit var firstUseController: FirstUseControllerV2
    lateinit var appPrefs: AppPreferences
    lateinit var userAccountDataSource: UserAccountDataSource

    /**
     * Both fields are lateinit and set only in init, so createScreen, onNotification and onDestroy
     * depend on init having run before them.
     */
    internal lateinit var dialogManager: DialogsManager
    internal lateinit var notificationCenter: NotificationCenter

    /**
     * Set in createScreen. The error-label helpers and the LiveData observers read it, so none of
     * them may run before the view is created.
     */
    private lateinit var binding: MoburstSignInScreenBinding

    private val viewModel: MoburstSignInViewModel by viewModels()

    /**
     * Runs on both focus gain and focus loss, because the hasFocus argument is ignored. The view
     * model judges validity from its own e-mail value, not from the view.
     */
    val emailFocusListener =
        View.OnFocusChangeListener { _, _ ->
            if (viewModel.isEmailInvalid()) {
                showEmailError()
            } else {
                hideEmailError()
            }
        }

    val emailTextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
                // no-op
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                // Any edit clears the label, so an error shown on a focus change stays only until
                // the user types again.
                hideEmailError()
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        }

    /**
     * Follows the same pattern as the e-mail listener but checks the view model's password-length
     * rule.
     */
    val passwordFocusListener =
        View.OnFocusChangeListener { _, _ ->
            if (viewModel.isPasswordTooShort()) {
                showPasswordError()
            } else {
                hidePasswordError()
            }
        }

    val passwordTextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
                // no-op
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                hidePasswordError()
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        }

    private fun hideEmailError() {
        // Empties the label and sets it to GONE, so it takes no layout space until showEmailError
        // fills and shows it again.
        val emailErrorLabel = binding.emailErrorLabel
        emailErrorLabel.text = ""
        emailErrorLabel.visibility = View.GONE
    }

    private fun hidePasswordError() {
        val passwordErrorLabel = binding.passwordErrorLabel
        passwordErrorLabel.text = ""
        passwordErrorLabel.visibility = View.GONE
    }

    /**
     * Shows the alert for a missing auth code.
     */
    private fun showAuthCodeMissingError() =
        dialogManager.createDialog(
            true,
            null,
            getString(com.melmetro.app.R.string.email_login_screen_auth_code_missing_error),
            getString(com.melmetro.app.R.string.common_alert_ok),
            { dialog -> SKDialogFragment.dismissDialog(dialog) },
            null,
        )

    private fun showEmailError() {
        val emailErrorLabel = binding.emailErrorLabel
        emailErrorLabel.text = requireContext().getString(com.melmetro.app.R.string.user_profile_screen_email_field_error_message)
        emailErrorLabel.visibility = View.VISIBLE
    }

    private fun showPasswordError() {
        val passwordErrorLabel = binding.passwordErrorLabel
        passwordErrorLabel.text = requireContext().getString(com.melmetro.app.R.string.registration_v4_screen_password_invalid_text)
        passwordErrorLabel.visibility = View.VISIBLE
    }

    private fun onAuthenticatorCancel() {
    }

    private fun handleAuthenticatorFailure(args: HashMap<String, Any>?) {
        // A missing map or key gives null, which the when below sends to the overlay. Kotlin's
        // equals on a nullable String returns false for null, so no exception is raised. For
        // example, "Network timeout" shows an alert, and null or "" shows the overlay.
        val message = args?.get("AUTHENTICATOR_ERROR_MESSAGE_KEY") as String?
        when {
            // the invalid credentials message gets the login overlay instead of a plain alert
            message.equals(INVALID_CREDENTIALS_MESSAGE) -> {
                showLoginOverlay()
            }

            !message.isNullOrEmpty() -> {
                showAuthError(message)
            }

            else -> {
                showLoginOverlay()
            }
        }
    }

    private fun handleAuthenticatorSuccess(args: HashMap<String, Any>?) {
        // With no action, the code asserts and simply finishes. LOGIN finishes with success. Any
        // other action moves the first-use flow on to MoburstGetStartedScreen when first use is in
        // progress, and otherwise finishes with decline.
        val action = args?.get("AUTHENTICATOR_ACTION_KEY") as AuthAction?
        val loginController = activity as LoginRegistrationActivity?

        if (action == null) {
            SKAssertion.fail("Authentication info missing")
            // The ?. calls do nothing when the fragment has no activity.
            loginController?.finish()
            return
        }

        if (action == AuthAction.LOGIN) {
            loginController?.finishWithSuccess()
        } else {
            if (firstUseController.firstUseInProgress) {
                firstUseController.onScreenChanged(MoburstGetStartedScreen::class.java)
            } else {
                loginController?.finishWithDecline()
            }
        }
    }

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Gives the view model the hosting activity (skipped when null) and the event logger
        // before the binding is inflated and attached to it.
        val activity = getBaseActivity()
        if (null != activity) {
            viewModel.setActivity(activity)
        }
        viewModel.setEventLogger(getEventLogger())

        binding =
            MoburstSignInScreenBinding.inflate(inflater, container, false).apply {
                viewModel = this@MoburstSignInScreen.viewModel
                // With a lifecycle owner set, LiveData used by the layout's binding expressions
                // updates the views while the view lifecycle is active.
                lifecycleOwner = viewLifecycleOwner
                emailEditText.setOnFocusChangeListener(emailFocusListener)
                emailEditText.addTextChangedListener(emailTextWatcher)
                passwordEditText.setOnFocusChangeListener(passwordFocusListener)
                passwordEditText.addTextChangedListener(passwordTextWatcher)
                // Starts disabled. The canSubmit observer in onActivityCreated enables it.
                nextButton.isEnabled = false

                val label = this.legalLabel
                val legalStatement =
                    SpannableString(
                        requireContext().getString(
                            com.melmetro.app.R.string.moburst_sign_in_legal_statement,
                        ),
                    )
                // The two spans differ only in their last argument. The LinkMovementMethod set
                // below routes taps on each phrase's range to its span.
                val termsOfServiceClickableSpan =
                    WebViewClickableSpan(
                        getBaseActivity(),
                        getScreenGlobals(),
                        label.context.getColor(com.melmetro.app.R.color.melmetroBlue),
                        3,
                    )
                val privacyPolicyClickableSpan =
                    WebViewClickableSpan(
                        getBaseActivity(),
                        getScreenGlobals(),
                        label.context.getColor(com.melmetro.app.R.color.melmetroBlue),
                        2,
                    )

                val termsOfService =
                    label.context.getString(
                        com.melmetro.app.R.string.moburst_sign_in_terms_of_service,
                    )
                val privacyPolicy = label.context.getString(com.melmetro.app.R.string.moburst_sign_in_privacy_policy)
                // Link ranges come from searching the statement for separately localized phrases.
                // Each translation of the statement must therefore contain both phrases word for
                // word, and indexOf takes the first occurrence. Example: a terms phrase of 16
                // characters found at index 40 gets spans over [40, 56).
                val termsStart = legalStatement.indexOf(termsOfService)
                val privacyStart = legalStatement.indexOf(privacyPolicy)
                // StyleSpan receives only the style flags of the typeface loaded from the asset.
                val boldStyle =
                    Typeface
                        .createFromAsset(
                            requireContext().assets,
                            "fonts/open_sans_extra_bold.ttf",
                        ).style
                // SPAN_EXCLUSIVE_EXCLUSIVE stops a span from growing when text is inserted at its
                // edges. Each phrase gets a bold span and a clickable span over the same range.
                legalStatement.setSpan(
                    StyleSpan(boldStyle),
                    termsStart,
                    termsStart + termsOfService.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                legalStatement.setSpan(
                    termsOfServiceClickableSpan,
                    termsStart,
                    termsStart + termsOfService.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                legalStatement.setSpan(
                    StyleSpan(boldStyle),
                    privacyStart,
                    privacyStart + privacyPolicy.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                legalStatement.setSpan(
                    privacyPolicyClickableSpan,
                    privacyStart,
                    privacyStart + privacyPolicy.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                // The TextView needs a LinkMovementMethod to deliver taps to clickable spans.
                // BufferType.SPANNABLE keeps the spans in the text it displays.
                label.movementMethod = LinkMovementMethod.getInstance()
                label.setText(legalStatement, TextView.BufferType.SPANNABLE)
            }

        // From here until onDestroy, authenticator outcomes arrive as notifications.
        // onNotification drops them while the screen is not active.
        notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS", false)
        notificationCenter.addObserver(this, "AUTHENTICATOR_FAILURE", false)
        notificationCenter.addObserver(this, "AUTHENTICATOR_CANCEL", false)

        // Looked up from the root of the view hierarchy rather than through the binding, then
        // given a larger touch area.
        val signUpLabel = binding.root.rootView.findViewById<View>(com.melmetro.app.R.id.sign_up_label)
        signUpLabel.expandTouchDelegate(35)

        refreshScreen()
        return binding.root
    }

    private fun continueAsGuest() {
        if (!userAccountDataSource.hasAccount()) {
            if (userAccountDataSource.hasCountryOrRegion()) {
                if (userAccountDataSource.getCountryId() == null) {
                    userAccountDataSource.setCountryId(1)
                }
                notificationCenter.addObserver(this, "CreateGuestRequestSuccess", false)
                notificationCenter.addObserver(this, "CreateGuestRequestFailure", false)

                userAccountDataSource.createGuest(4)
                return
            }
        }

        val activity = getBaseActivity()
        if (activity is MoburstLoginRegistrationActivity) {
            activity.finishWithDecline()
        }
    }

    private fun navigateToEmailSignIn() {
        // Opens ForgotPasswordScreen and passes the field's trimmedInput under "email". An empty
        // field passes null, so the next screen gets no arguments.
        val args = binding.emailEditText.trimmedInput.let {
            if (TextUtils.isEmpty(it)) {
                null
            } else {
                HashMap<String, String>().apply { this["email"] = it }
            }
        }
        goToScreen(ForgotPasswordScreen::class.java, args)
    }

    // go to get started screen
    private fun navigateToGetStarted() = goToScreen(MoburstGetStartedScreen::class.java, null)

    private fun registerCredentialObservers() {
        // Registered when the view model signals a Facebook login. Whichever credential event
        // arrives first removes both observers, so each registration covers one retrieval.
        notificationCenter.addObserver(this, "CREDENTIAL_RETRIEVE_SUCCESS", false)
        notificationCenter.addObserver(this, "CREDENTIAL_RETRIEVE_FAILURE", false)
    }

    private fun showNoNetworkError() {
        dialogManager.createDialog(
            true,
            null,
            getString(com.melmetro.app.R.string.common_alert_no_network),
            getString(com.melmetro.app.R.string.common_alert_ok),
            { dialog -> SKDialogFragment.dismissDialog(dialog) },
            null,
        )
    }

    private fun showAuthError(errorMessage: String) {
        dialogManager.createDialog(
            true,
            null,
            errorMessage,
            getString(com.melmetro.app.R.string.common_alert_ok),
            { dialog -> SKDialogFragment.dismissDialog(dialog) },
            null,
        )
    }

    private fun showLoginOverlay() {
        // Builds a spec whose type is SignInFailDialog's ServiceLocator name. OverlaysManager
        // queues it and decides when it appears.
        val overlaySpec =
            OverlaySpec().apply {
                overlayType =
                    ServiceLocator.getInstance().getNameForClass(
                        SignInFailDialog::class.java,
                    )
            }

        OverlaysManager.getInstance().enqueueWithListener(
            overlaySpec,
            object : OverlayListener {
                override fun onOverlayShown(
                    spec: OverlaySpec?,
                    overlay: AbstractOverlay?,
                ) {
                    // no-op
                }

                override fun onOverlayDismissed(
                    spec: OverlaySpec?,
                    overlay: AbstractOverlay?,
                ) {
                    // Only a dismissal whose spec has tapToDismiss set leads on to
                    // navigateToEmailSignIn. Any other dismissal leaves the screen as it is.
                    if (spec?.tapToDismiss == true) {
                        navigateToEmailSignIn()
                    }
                }
            },
        )
    }

    private fun showCredentialError() {
        dialogManager.createDialog(
            true,
            null,
            getString(com.melmetro.app.R.string.credential_alert_view_error_retrieving_credential_message),
            getString(com.melmetro.app.R.string.common_alert_ok),
            { dialog ->
                viewModel.resumeLogin()
                // Resumes the login in the view model before closing the dialog; the other alerts
                // here only dismiss.
                SKDialogFragment.dismissDialog(dialog)
            },
            null,
        )
    }

    override fun onNotification(
        eventName: String?,
        params: HashMap<String, Any>?,
    ) {
        // Events that arrive while another screen is active are dropped, not queued, so an outcome
        // delivered then is never acted on here.
        if (!isActiveScreen()) {
            return
        }

        when (eventName) {
            "AUTHENTICATOR_SUCCESS" -> {
                handleAuthenticatorSuccess(params)
            }
            "AUTHENTICATOR_FAILURE" -> {
                handleAuthenticatorFailure(params)
            }
            "AUTHENTICATOR_CANCEL" -> {
                onAuthenticatorCancel()
            }
            "CreateGuestRequestSuccess" -> {
            }
            "CreateGuestRequestFailure" -> {
                // Both guest observers are removed before the alert, so no later guest-request
                // event is handled.
                notificationCenter.removeObserverForEvent(this, "CreateGuestRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "CreateGuestRequestFailure")
                dialogManager.createDialog(
                    false,
                    null,
                    getString(com.melmetro.app.R.string.login_picker_v3_screen_create_guest_account_error_message),
                    getString(com.melmetro.app.R.string.common_alert_ok),
                    { dialog -> SKDialogFragment.dismissDialog(dialog) },
                    null,
                )
            }
            "CREDENTIAL_RETRIEVE_SUCCESS" -> {
                // The pair is removed first so it fires only once. When no activity is current,
                // the credential is dropped after that removal.
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_SUCCESS")
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_FAILURE")
                val result = params?.get("RETRIEVED_CREDENTIAL_KEY") as SignUpCredentials
                if (getScreenGlobals().appActivityManager.getCurrentActivity() == null) {
                    return
                }
                viewModel.signInWithSavedCredential(result)
            }
            "CREDENTIAL_RETRIEVE_FAILURE" -> {
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_SUCCESS")
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_RETRIEVE_FAILURE")
                // The failure reason is read under the same key the success case uses for the
                // credential.
                val result = params?.get("RETRIEVED_CREDENTIAL_KEY") as CredentialStorageController.CredentialRetrieveFailureReason
                if (getScreenGlobals().appActivityManager.getCurrentActivity() == null) {
                    return
                }
                viewModel.onCredentialRetrieveFailed(result)
            }
        }
    }

    override fun init(
        screenGlobals: ScreenGlobals,
        arguments: Map<String, String>?,
    ) {
        // Copies the shared services out of ScreenGlobals into the lateinit fields that the rest
        // of the screen reads.
        dialogManager = screenGlobals.dialogsManager
        notificationCenter = screenGlobals.notificationCenter
        firstUseController = screenGlobals.firstUseControllerV2
        appPrefs = screenGlobals.appPrefs
        userAccountDataSource = screenGlobals.userAccountDataSource
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers tied to viewLifecycleOwner stop when the view is destroyed and are added again
        // when onActivityCreated runs for a new view.
        viewModel.passwordVisibility.observe(viewLifecycleOwner) { visibility ->
            if (visibility == MoburstSignInViewModel.PasswordVisibility.Visible) {
                binding.passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                binding.passwordShowLabel.text = requireContext().getText(com.melmetro.app.R.string.common_hide)
                // Puts the cursor back at the end after the transformation changes, e.g. after the
                // 8th character of an 8-character password.
                binding.passwordEditText.setSelection(binding.passwordEditText.length())
            } else if (visibility == MoburstSignInViewModel.PasswordVisibility.Hidden) {
                binding.passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                binding.passwordShowLabel.text = requireContext().getText(com.melmetro.app.R.string.common_show)
                binding.passwordEditText.setSelection(binding.passwordEditText.length())
            }
        }

        // The only place that enables the next button after createScreen disables it.
        viewModel.canSubmit.observe(viewLifecycleOwner) { enable ->
            binding.nextButton.isEnabled = enable
        }

        viewModel.nextStepEvent.observe(viewLifecycleOwner) {
            // A next-step event leads to the same ForgotPasswordScreen navigation as a
            // tap-dismissed overlay.
            navigateToEmailSignIn()
        }

        viewModel.emailErrorEvent.observe(viewLifecycleOwner) {
            // An e-mail error event sends the user to MoburstGetStartedScreen instead of showing
            // the inline e-mail error.
            navigateToGetStarted()
        }

        viewModel.facebookLoginEvent.observe(viewLifecycleOwner) {
            // A Facebook login event only arms the credential observers, which wait for the
            // matching retrieve result.
            registerCredentialObservers()
        }

        viewModel.credentialErrorEvent.observe(viewLifecycleOwner) {
            showCredentialError()
        }

        viewModel.noConnectionEvent.observe(viewLifecycleOwner) {
            showNoNetworkError()
        }

        viewModel.authCodeMissingEvent.observe(viewLifecycleOwner) {
            showAuthCodeMissingError()
        }
    }

    override fun onDestroy() {
        // Removes every registration of this screen, including any guest or credential observers
        // still pending.
        notificationCenter.removeObserver(this)
        super.onDestroy()
    }

    override fun onScreenDidShow() {
        if (firstUseController.firstUseInProgress) {
            // The header or toolbar is updated before super.onScreenDidShow. Link params are
            // handled after it, once the screen counts as shown.
            getBaseActivity()?.updateHeaderForScreen(MoburstSignInScreen::class.java)
        } else {
            getBaseActivity()?.refreshToolbar()
        }

        super.onScreenDidShow()
        handleLinkParams()
    }

    /**
     * A link's params (a sign-in link's auth code, or an e-mail and password) that reach this screen while it is
     * already showing (the launcher's pending link is handled on resume, after the screen showed).
     */
    override fun updateParams(params: Map<String, String>?) {
        // handleLinkParams touches the binding, which exists only once the view is created. It
        // reads getParams() rather than this argument.
        if (view != null) {
            handleLinkParams()
        }
    }

    private fun handleLinkParams() {
        val params = getParams()
        var email: String? = null
        var password: String? = null
        var authCode: String? = null
        params?.run {
            email = this["email"]
            password = this["password"]
            authCode = this["auth_code"]
        }
        if (!TextUtils.isEmpty(authCode)) {
            // Perform auth code validation.
            Handler().post {
                authCode?.let { viewModel.signInWithAuthCode(it) }
                authCode = ""
            }
        } else if (!TextUtils.isEmpty(email)) {
            (viewModel.email as MutableLiveData<String?>).value = email
            if (!TextUtils.isEmpty(password)) {
                (viewModel.password as MutableLiveData<String?>).value = password
            } else {
                // With an e-mail but no password, focus moves to the password field so the user
                // can type it next.
                binding.passwordEditText.requestFocus()
            }
        }
    }

    companion object {
        /**
         * Compared for exact equality with the authenticator's message text. Any difference in
         * wording or case sends that failure to a plain alert instead of the overlay.
         */
        const val INVALID_CREDENTIALS_MESSAGE = "Oh no, that email/password isn't right. Try again or reset your password."
    }
}
