package com.melmetro.app.registration

import analytics.EventData
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.melmetro.app.R
import com.melmetro.app.account.CredentialStorageController
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.FrameConfigurator
import com.melmetro.app.util.KeyboardUpAutoSmoothScrollListener
import com.melmetro.app.util.SKAssertion
import com.melmetro.app.widget.SKButton
import com.melmetro.app.widget.SKEditText
import com.melmetro.app.widget.SKTextView
import java.lang.ref.WeakReference

/**
 * Base class for the new auth UI (v4)
 *
 * To implement this screen as registration, or login, subclass this.
 */
@Suppress("WeakerAccess")
abstract class AuthV4Screen : AuthScreen(), TextWatcher,
    TextView.OnEditorActionListener, View.OnClickListener {
    // data members
    var credentialController: CredentialStorageController? = null
    var sessionManager: AppPreferences? = null

    @Suppress("LeakingThis")
    var dialogManager: DialogsManager? = null

    // view members
    lateinit var mainView: View
    lateinit var titleTextView: SKTextView
    lateinit var subtitleTextView: SKTextView
    lateinit var separateTextView: SKTextView
    lateinit var emailInputLayout: TextInputLayout
    lateinit var emailTextField: SKEditText
    lateinit var emailErrorIcon: View
    lateinit var passwordInputLayout: TextInputLayout
    lateinit var passwordTextField: SKEditText
    lateinit var passwordErrorIcon: View
    lateinit var emailButton: SKButton
    var auxButton: SKButton? = null
    lateinit var facebookButton: SKButton
    lateinit var googleButton: SKButton
    lateinit var switchPrompt: SKTextView
    lateinit var switchButton: SKTextView
    var keyboardScrollListener: KeyboardUpAutoSmoothScrollListener? = null

    // animation constants
    private val FADE_DURATION = 200L
    private val DISABLED_ALPHA = 0.5f
    private val FIELD_ANIM_DURATION: Long = 250
    private val START_DELAY: Long = 750
    private val HORIZONTAL_OFFSET = 50
    private val VERTICAL_OFFSET = 50

    private val animatorSet = AnimatorSet()
    private var animationStarted = false

    /**
     * Sets up the subclass-specific views; called after the view has been created.
     */
    abstract fun initViews()

    /**
     * Basic initializations for the screen from the screen globals and the passed-in parameters.
     */
    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String?, String?>?) {
        super.init(screenGlobals, params)

        credentialController = screenGlobals.credentialStorageController
        sessionManager = screenGlobals.preferences
        dialogManager = screenGlobals.dialogsManager

        // flowId is read from params only when the flow is enabled. Otherwise it keeps whatever
        // value it already had.
        if (firstUseController.firstUseInProgress) {
            flowId = params?.get("flow_id")
        }
    }

    /**
     * Inflates the auth layout, binds the views and sets up the legal statement links.
     */
    @Suppress("DEPRECATION")
    override fun createScreen(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.createScreen(inflater, container, savedInstanceState)
        mainView = inflater.inflate(
            R.layout.auth_v4_screen, container,
            false
        )
        // Taps on empty screen space go to the subclass onClick as well.
        mainView.setOnClickListener(this)

        // Set listener for back button
        mainView.findViewById<View>(R.id.back_button)!!.setOnClickListener(
            AppScreen.BackButtonClickListener(
                this
            )
        )

        // Grab references to all views
        titleTextView = mainView.findViewById<SKTextView>(R.id.main_text)!!
        subtitleTextView = mainView.findViewById<SKTextView>(R.id.sub_text)!!
        separateTextView = mainView.findViewById<SKTextView>(R.id.separate_text)!!
        emailInputLayout = mainView.findViewById<TextInputLayout>(R.id.email_input_layout)!!
        passwordInputLayout = mainView.findViewById<TextInputLayout>(R.id.password_input_layout)!!
        emailTextField = mainView.findViewById<SKEditText>(R.id.email)!!
        passwordTextField = mainView.findViewById<SKEditText>(R.id.password)!!
        emailErrorIcon = mainView.findViewById<View>(R.id.email_error_icon)!!
        passwordErrorIcon = mainView.findViewById<View>(R.id.password_error_icon)!!
        emailButton = mainView.findViewById<SKButton>(R.id.next_button)!!

        // listen on edittexts
        emailTextField.addTextChangedListener(this)
        emailTextField.setOnEditorActionListener(this)
        passwordTextField.addTextChangedListener(this)
        passwordTextField.setOnEditorActionListener(this)

        // listen on buttons
        emailButton.setOnClickListener(this)
        facebookButton = mainView.findViewById<SKButton>(R.id.facebook_button)!!
        googleButton = mainView.findViewById<SKButton>(R.id.google_button)!!
        switchPrompt = mainView.findViewById<SKTextView>(R.id.switch_prompt)!!
        switchButton = mainView.findViewById<SKTextView>(R.id.switch_button)!!
        facebookButton.setOnClickListener(this)
        googleButton.setOnClickListener(this)
        switchPrompt.setOnClickListener(this)
        switchButton.setOnClickListener(this)

        // default state is disabled button
        emailButton.alpha = DISABLED_ALPHA
        emailButton.isEnabled = false

        // Other basic UI initializations that require references to views

        // Keyboard Scroll listener
        val mainViewToSlideUp = mainView
        val viewInMainView = mainView.findViewById<View>(R.id.main_text)!!
        val viewInScrollView = mainView.findViewById<View>(R.id.legal_statement)!!
        keyboardScrollListener = KeyboardUpAutoSmoothScrollListener(
            mainViewToSlideUp, viewInMainView,
            viewInScrollView
        )

        // make clickable tos text view
        val context = mainView.context
        val textView = mainView.findViewById<TextView>(R.id.legal_statement)!!
        textView?.apply {
            val legalText = context.getString(R.string.registration_panel_legal_statement)
            val spanText = SpannableString(legalText)
            // webviewType selects the document and the logged element in LegalLinkSpan.onClick.
            // Only 2 and 3 are mapped there.
            val termsLinkSpan = LegalLinkSpan(
                requireActivity() as BaseActivity,
                context.getColor(R.color.transparentWhite80), 3
            )
            val privacyLinkSpan = LegalLinkSpan(
                requireActivity() as BaseActivity,
                context.getColor(R.color.transparentWhite80), 2
            )

            val termsString = context.getString(R.string.registration_panel_legal_statement_phrase_terms_of_service)
            val privacyString = context.getString(R.string.registration_panel_legal_statement_phrase_privacy_policy)
            // Span ranges come from where each phrase occurs in the full legal text, so the phrase
            // strings must appear verbatim within it.
            val startOfTermsString = legalText.indexOf(termsString)
            val startOfPrivacyString = legalText.indexOf(privacyString)

            spanText.setSpan(termsLinkSpan, startOfTermsString, startOfTermsString + termsString.length, 0)
            spanText.setSpan(
                privacyLinkSpan, startOfPrivacyString,
                startOfPrivacyString + privacyString.length, 0
            )

            movementMethod = LinkMovementMethod.getInstance()
            setText(spanText, TextView.BufferType.SPANNABLE)
        }

        return mainView
    }

    /**
     * Post view creation: initializes the subclass views and prepares the entrance animations.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs before the animations are built, so a subclass can set auxButton first
        // and have it join the sequence.
        initViews()
        playEntranceAnimations()
    }

    /**
     * Animations for the fields
     */
    fun playEntranceAnimations() {
        // With no context, nothing is built and animatorSet stays empty, so a later start() shows
        // nothing and the views keep their layout state.
        val context = context ?: return
        // The entrance plays once per screen instance; a recreated view keeps its layout state.
        if (animationStarted) {
            return
        }

        val horizontalTranslation = FrameConfigurator.dipsToPixels(HORIZONTAL_OFFSET, context)
        val verticalTranslation = FrameConfigurator.dipsToPixels(VERTICAL_OFFSET, context)

        val slideAnimations = ArrayList<Animator>()

        // Set initial states and create the slide animations
        listOf(emailInputLayout, passwordInputLayout, emailButton, auxButton).map {
            // auxButton may be null; null entries are skipped and add no animator to the sequence.
            it?.apply {
                // Captures the alpha the view has before it is zeroed, so each view fades back to
                // its own level. emailButton was set to DISABLED_ALPHA in createView, so it fades
                // to 0.5, not 1.
                val finalAlpha = alpha
                alpha = 0.0f
                translationX = horizontalTranslation.toFloat()

                ValueAnimator.ofFloat(0.0f, finalAlpha).apply {
                    duration = FIELD_ANIM_DURATION
                    addUpdateListener { animator ->
                        val value = animator.animatedValue as Float
                        alpha = value
                        // The offset reaches zero exactly when value reaches finalAlpha, so the
                        // slide and the fade finish together.
                        translationX = horizontalTranslation * (1.0f - animator.animatedFraction)
                    }
                    slideAnimations.add(this)
                }
            }
        }

        val textViews = listOf(separateTextView, facebookButton, googleButton)
        // Hidden and pushed down now so they stay invisible through the start delays, before their
        // animator first runs.
        textViews.forEach { it.alpha = 0.0f
                            it.translationY = verticalTranslation.toFloat() }

        // Fades in and slides up the separator and the social buttons together
        ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            startDelay = START_DELAY
            duration = FIELD_ANIM_DURATION
            interpolator = DecelerateInterpolator()
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                textViews.forEach {
                    it.alpha = value
                    it.translationY = verticalTranslation * (1.0f - value)
                }
            }
            slideAnimations.add(this)
        }

        // Combine all animations with the delay
        animatorSet.startDelay = 300
        // Plays strictly one after another in list order: each field, then the separator and
        // social group. The group's START_DELAY counts from when the last field finishes. With
        // auxButton present and no other delays, that is 300 + 4 × 250 + 750 + 250 = 2300 ms until
        // the last view settles.
        animatorSet.playSequentially(slideAnimations) // add the animations in the right order
    }

    /**
     * Add keyboard scroll listener and start the entrance animation
     */
    override fun onScreenDidShow() {
        super.onScreenDidShow()
        val observer = mainView.viewTreeObserver
        // Registered on enter and detached in onExit, so the listener only reacts while the screen
        // is shown.
        observer?.addOnGlobalLayoutListener(keyboardScrollListener)
        startEntranceAnimation()
    }

    /**
     * Starts the animation of fields
     * The animation happens only once
     */
    fun startEntranceAnimation() {
        // onEnter can run more than once. This flag keeps the entrance to a single play, and
        // cancelAnimations also sets it.
        if (animationStarted) {
            return
        }
        animationStarted = true
        animatorSet.start()
    }

    /**
     * Remove keyboard scroll listener and end all pending/running animations
     */
    override fun onScreenWillHide() {
        super.onScreenWillHide()
        keyboardScrollListener?.detach()
        cancelAnimations()
    }

    /**
     * Ends the animations and marks them as started so they are not played again
     */
    fun cancelAnimations() {
        // Sets the flag as well as ending the set, so a later onEnter never replays the entrance.
        // end() jumps each animator to its final value, so the fields are left fully shown rather
        // than stuck half-faded.
        animationStarted = true
        animatorSet.end()
    }

    /**
     * Handle logic for the behavior of the system back button.
     */
    override fun onBackPressed(): AppScreen.BackPressedState? {
        // The screen blocks back unless the auth state allows it or a flow is active.
        return if (userAccountDataSource.hasAccount() || firstUseController.firstUseInProgress) {
            super.onBackPressed()
        } else AppScreen.BackPressedState.DONT_GO_BACK
    }

    /**
     * Show authenticator error message. error comes in the form of { "AUTHENTICATOR_ERROR_MESSAGE_KEY", error_message }
     *
     * @param args error items mapping
     */
    override fun handleAuthFailure(args: HashMap<String, Any>?) {
        // Returns with no dialog when args is null or the key is missing. A non-String value under
        // the key makes the cast throw.
        val errorMessage = args?.get("AUTHENTICATOR_ERROR_MESSAGE_KEY") as String?

        if (errorMessage == null) {
            return
        }

        // Show dialog
        dialogManager?.createDialog(
            false,  // It is not cancelable
            null,  // message title
            errorMessage,  // message body
            getString(R.string.common_alert_ok),  // button text
            { weakDialogFragmentRef: WeakReference<*>? ->
                SKDialogFragment.dismissDialog(
                    weakDialogFragmentRef
                )
            },  // button listener action --> dismiss
            null // message thumbnail
        )
    }

    /**
     * Validates if the email is valid or not.
     *
     * @param [showErrorMessage] flag indicating if error view should be displayed
     */
    open fun validateEmail(showErrorMessage: Boolean = false): Boolean {
        // Clears any earlier error first, so a now-valid value leaves no stale message or icon.
        emailInputLayout.error = null
        animateViewVisibility(emailErrorIcon, false)
        // Email is checked on the trimmed input, so surrounding spaces do not fail the pattern. An
        // empty value fails before the matcher runs.
        val email = emailTextField.trimmedInput
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            if (showErrorMessage) {
                animateViewVisibility(emailErrorIcon, true)
                emailInputLayout.error = getString(R.string.registration_v4_screen_email_invalid_text)
            }
            return false
        }
        return true
    }

    /**
     * Validates if the password is valid or not.
     *
     * @param [showErrorMessage] flag indicating if error view should be displayed
     */
    open fun validatePassword(showErrorMessage: Boolean = false): Boolean {
        passwordInputLayout.error = null
        animateViewVisibility(passwordErrorIcon, false)
        // Password is not trimmed, so spaces count toward the length. Exactly 6 characters passes.
        val password = passwordTextField.input
        if (password.length < 6) {
            if (showErrorMessage) {
                animateViewVisibility(passwordErrorIcon, true)
                passwordInputLayout.error = getString(R.string.registration_v4_screen_password_invalid_text)
            }
            return false
        }
        return true
    }

    private fun disableView(view: View?) {
        view?.apply {
            isEnabled = false
            clearAnimation()
            // clearAnimation stops any view Animation. The alpha fade itself runs through the
            // property animator.
            animate()?.alpha(DISABLED_ALPHA)?.setDuration(FADE_DURATION)?.start()
        }
    }

    private fun enableView(view: View?) {
        view?.apply {
            isEnabled = true
            clearAnimation()
            // Enabled views fade to full opacity, while disabled ones rest at DISABLED_ALPHA.
            animate()?.alpha(1f)?.setDuration(FADE_DURATION)?.start()
        }
    }

    fun animateViewVisibility(view: View?, visible: Boolean) {
        // TODO how to clear animation after done?
        view?.apply {
            clearAnimation()
            // Only alpha changes; the view stays laid out and keeps its space when faded to 0.
            animate()?.alpha(if (visible) 1f else 0f)?.setDuration(FADE_DURATION)?.start()
        }
    }

    /**
     * Listen on actions done on edit text panel and determine what needs to be done:
     * Validates the email and shows the error when the "next" action is triggered.
     *
     * @param [v] The [View] on which the action was triggered (not used).
     * @param [actionId] The action ID of the event.
     * @param [event] The [KeyEvent].
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the "next" action shows the email error. Returning false lets the default IME
        // handling, such as moving focus, still happen.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            validateEmail(true)
        }
        return false
    }

    /**
     * after text changed on edit text panel and determine what needs to be done:
     * Enabling the [emailButton] when both email and password are valid
     *
     * @param s the [Editable] that is a result after formatting the user's input
     */
    override fun afterTextChanged(s: Editable?) {
        // The && short-circuits: when the email is invalid, validatePassword is not called. Both
        // run without error messages, so typing only toggles the button.
        if (validateEmail() && validatePassword()) {
            enableView(emailButton) //TODO make a list of buttons
        } else {
            disableView(emailButton)
        }
    }

    /**
     * Does nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Does nothing.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Subclasses handle every click registered here: the main view, emailButton, the social
     * buttons and both switch views.
     */
    abstract override fun onClick(v: View?)

    /**
     * Clickable span that logs the tap and opens the legal document webview.
     */
    inner class LegalLinkSpan(
        activity: BaseActivity, val textColor: Int,
        val webviewType: Int
    ) : ClickableSpan() {
        // Held weakly so the span in the TextView does not keep the activity alive. A click after
        // the activity is gone does nothing.
        val activityRef = WeakReference(activity)

        override fun onClick(widget: View) {
            val activity = activityRef.get()
            if (activity != null) {
                val eventData = EventData().apply {
                    flowId = this@AuthV4Screen.flowId
                    action = 7
                    element = when (webviewType) {
                        2 -> 316
                        3 -> 315
                        else -> {
                            // Any other type fails the assertion and logs the event with a null
                            // element.
                            SKAssertion.assertTrue(false, "Unsupported TOSWebviewType")
                            null
                        }
                    }
                }
                getEventLogger().logEvent(eventData)
                TosLinkClickListener(
                    activity, webviewType,
                    this@AuthV4Screen.getScreenGlobals().userAccountDataSource
                ).onClick(widget)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = textColor
            ds.isUnderlineText = true
            // Set after the color, so this alpha replaces the color's own alpha. 204/255 is 80%
            // opacity.
            ds.alpha = 204
        }
    }

}
