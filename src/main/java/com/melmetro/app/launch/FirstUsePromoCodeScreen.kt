/*
 * Screen in the first-use flow where the user enters a promo code, possibly prefilled from the
 * install referrer, and redeems it through the account data source. Editing the field keeps the
 * apply button enabled only while it holds text. Submitting stores the pending request and routes
 * its result to showSuccess or showError. Success plays any overlays one at a time and then
 * leaves, either through the button URL or to the next first-use screen. Typed text survives stop
 * and start through the companion, and every exit cancels the pending request.
 */
package com.melmetro.app.launch

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout
import com.melmetro.app.R
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.skapi.CommonResponseData
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeRequest
import com.melmetro.app.fetchers.api.skapi.RedeemPromoCodeResponse
import com.melmetro.app.logging.SKInstallReferrerClient
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.TypeUtils
import com.melmetro.app.widget.SKButton

import app.api.FetchResultListener
import network.ApiResponse2
import analytics.EventData
import com.melmetro.app.overlays.IOverlayListener
import com.melmetro.app.overlays.OverlayDialog
import com.melmetro.app.overlays.OverlayInfo
import com.melmetro.app.overlays.SKOverlay

/**
 * Views are bound in onCreateView and collaborators are bound in init; the screen is its own text
 * watcher and its own redeem-result listener.
 */
class FirstUsePromoCodeScreen : AppScreen(), TextWatcher, FetchResultListener {
    private lateinit var promoCodeText: EditText
    private lateinit var promoCodeInputLayout: TextInputLayout
    private lateinit var inputSubtextOrError: TextView
    private lateinit var verificationIcon: ImageView
    private lateinit var progressBar: View
    private lateinit var applyButton: SKButton
    private lateinit var skipButton: SKButton
    private lateinit var backButton: UserEventImageView
    /**
     * Holds the in-flight redeem call, which submitPromoCode sets and cancelPendingRequest clears;
     * it is null when nothing is in flight.
     */
    private var pendingRequest: RedeemPromoCodeRequest? = null
    /**
     * A queue taken from a successful redeem response in onFailure; showOverlays consumes it from
     * the front.
     */
    private var overlays: MutableList<OverlaySpec>? = null
    /**
     * Comes from the "button_url" init parameter; when it is null, leaving this screen goes to the
     * next first-use screen instead.
     */
    private var buttonUrl: String? = null
    private var flowId: String? = null
    private var accountDataSource: UserAccountDataSource? = null
    private var firstUseController: FirstUseControllerV2? = null
    /**
     * Application preferences; they are written only when a redemption succeeds.
     */
    private var callbacks: AppPreferences? = null
    private var overlayListener: IOverlayListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.first_use_promo_code_screen, container, false)
        this.promoCodeText = view.findViewById<EditText>(R.id.promo_code_text)
        this.promoCodeInputLayout = view.findViewById<TextInputLayout>(R.id.promo_code_input_layout)
        this.inputSubtextOrError = view.findViewById<TextView>(R.id.input_subtext_or_error)
        this.verificationIcon = view.findViewById<ImageView>(R.id.verification_icon)
        this.progressBar = view.findViewById<View>(R.id.loading_spinner)
        this.applyButton = view.findViewById<SKButton>(R.id.next_button)
        this.skipButton = view.findViewById<SKButton>(R.id.skip_button)
        this.backButton = view.findViewById<UserEventImageView>(R.id.back_button)
        this.promoCodeText.addTextChangedListener(this)
        this.applyButton.setOnClickListener(View.OnClickListener { submitPromoCode() })
        this.skipButton.setOnClickListener(View.OnClickListener { navigateToButtonUrl() })
        this.backButton.setOnClickListener(View.OnClickListener { goBackToPreviousStep() })
        setupButtonLogging()
        // An install-referrer code that is null or empty leaves apply disabled at half alpha;
        // otherwise setText fires afterTextChanged, which enables apply.
        val detected: String? = SKInstallReferrerClient.promoCode
        if (detected == null || detected.length == 0) {
            this.applyButton.setEnabled(false)
            this.applyButton.setAlpha(0.5f)
        } else {
            this.applyButton.setEnabled(true)
            this.promoCodeText.setText(detected)
        }
        return view
    }

    fun getDefaultEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelPendingRequest()
    }

    override fun onStart() {
        super.onStart()
        // Restores the code kept in the companion across stop/start; a null savedPromoCode keeps
        // any code set from the install referrer in onCreateView. setText fires the watcher, and
        // the explicit afterTextChanged call still resets the buttons, subtext and icon when the
        // text did not change.
        if (savedPromoCode != null) {
            promoCodeText.setText(savedPromoCode)
        }
        afterTextChanged(null)
    }

    override fun onStop() {
        // Kept in the companion before super.onStop, so a new instance of this screen in the same
        // process restores it in onStart.
        savedPromoCode = promoCodeText.getText().toString()
        super.onStop()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Reads the field itself rather than s, so onStart can pass null. Any edit also clears an
     * earlier error: after showError, typing one character re-enables apply and skip, restores the
     * subtext and hides the icon.
     */
    override fun afterTextChanged(s: Editable?) {
        if (TypeUtils.isNullOrEmpty(this.promoCodeText.getText().toString())) {
            disableView(applyButton)
        } else {
            enableView(applyButton)
        }
        enableView(skipButton)
        inputSubtextOrError.setText(R.string.first_use_promo_code_screen_subtext)
        verificationIcon.setVisibility(View.GONE)
    }

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)
        var screenParams: Map<String, String>? = getParams()
        // The flow id is set on the log record only when the "flow_id" parameter is present and
        // non-empty.
        flowId = screenParams?.get("flow_id")
        if (!TypeUtils.isNullOrEmpty(flowId)) {
            clientLogRecordToUpdate.setFlowId(flowId)
        }
    }

    override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {
        // The apply button supplies the context for error strings; with no context, the UI is left
        // untouched.
        val context: Context? = this.applyButton.getContext()
        if (context == null) {
            return
        }
        var errorCopy: String? = null
        // Covers a null response, a failed one, or one without data. An errorCode of 2 selects
        // redeem_promo_code_offline_message; any other code, or none, selects the server-offline
        // text. For example, errorCode 5 gives the server-offline text.
        if (response == null || !response.success || response.data == null) {
            var errorCode: Int? = response?.errorCode
            errorCopy = if (errorCode == null || errorCode != 2) {
                // Show error specific to offline issues.
                context.getString(R.string.invite_promo_code_screen_server_offline_detail)
            } else {
                context.getString(R.string.redeem_promo_code_offline_message)
            }
        } else {
            var mayBeRedeem = response.data
            if ((mayBeRedeem is RedeemPromoCodeResponse)){
                var redemptionStatus: Int? = mayBeRedeem.redemptionStatus
                // Any status other than 0, including null, shows the server's errorMessage; when
                // that message is null, showError is not called.
                if ((redemptionStatus != null) && (redemptionStatus == 0.toInt())) {
                    // Redemption was successful.
                    showSuccess()
                    callbacks?.setAppInstalledUsingPromoCode()
                    // The preference gets the trimmed field text, matching what submitPromoCode
                    // sent, while the referral code is taken from the request object.
                    callbacks?.setEnteredPromoCode(promoCodeText.getText().toString().trim())
                    callbacks?.resetAppLaunchTimes()
                    if (request is RedeemPromoCodeRequest) {
                        callbacks?.setReferralPromoCode(request.promoCode)
                    }
                } else {
                    errorCopy = mayBeRedeem.errorMessage
                }
            } else {
                // Data of any other type is reported with the server-offline text.
                errorCopy = context.getString(R.string.invite_promo_code_screen_server_offline_detail)
            }
        }
        // Show error if set.
        if (errorCopy != null) {
            showError(errorCopy)
        }
    }

    /**
     * This only acts on a successful response with redemptionStatus 0, moving its overlays onto
     * this screen. showSuccess plays overlays only if this has already run for that response.
     */
    override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {
        if ((response != null) && response.success) {
            var mayBeRedeem: Any? = response.data
            if ((mayBeRedeem is RedeemPromoCodeResponse)) {
                var redemptionStatus: Int? = mayBeRedeem.redemptionStatus
                if ((redemptionStatus != null) && (redemptionStatus == 0.toInt())) {
                    // Keep the overlays for this screen and clear them from the response.
                    val commonResponse: CommonResponseData? = mayBeRedeem.common
                    overlays = commonResponse?.overlaysResponse?.overlays
                    commonResponse?.overlaysResponse?.overlays = null
                }
            }
        }
    }

    /**
     * Until init runs, accountDataSource is null, so submitting sends nothing, and the calls
     * through firstUseController do nothing.
     */
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        this.accountDataSource = screenGlobals.userAccountDataSource
        this.firstUseController = screenGlobals.firstUseControllerV2
        this.buttonUrl = params?.get("button_url")
        this.callbacks = screenGlobals.appPrefs
    }

    /**
     * With nothing pending, this only clears the field, so every exit path can call it
     * unconditionally.
     */
    private fun cancelPendingRequest() {
        if (pendingRequest != null) {
            RetrofitUtils.cancelCallsFor(pendingRequest!!)
        }
        pendingRequest = null
    }

    private fun goBackToPreviousStep() {
        cancelPendingRequest()
        // Step back two screens so that advancing lands on the previous one.
        if (firstUseController != null) {
            firstUseController?.currentScreenIndex =
                if (firstUseController != null) firstUseController!!.currentScreenIndex - 2 else 0
        }
        if (firstUseController != null) {
            firstUseController?.gotoNextScreen()
        }
    }

    /**
     * Leaves the field editable and focused with the message in the subtext. It puts back the
     * apply label that submitPromoCode cleared and keeps apply disabled until the next edit. Skip
     * is enabled so the user can still move on.
     */
    private fun showError(errorMessage: String?) {
        cancelPendingRequest()
        this.promoCodeText.setEnabled(true)
        this.promoCodeText.requestFocus()

        this.inputSubtextOrError.setText(errorMessage)
        resetInputState()
        this.applyButton.setButtonText(R.string.first_use_promo_code_screen_apply_code)
        disableView(applyButton)
        enableView(skipButton)
        this.verificationIcon.setImageResource(R.drawable.first_use_promo_code_error_icon)
        this.verificationIcon.setVisibility(View.VISIBLE)
        this.progressBar.setVisibility(View.GONE)
    }

    /**
     * Skip is disabled so the user cannot leave while overlays play. Apply stays disabled and
     * without a label, as submitPromoCode left it.
     */
    private fun showSuccess() {
        cancelPendingRequest()
        disableView(skipButton)
        this.verificationIcon.setImageResource(R.drawable.first_use_promo_code_check_icon)
        this.verificationIcon.setVisibility(View.VISIBLE)
        this.progressBar.setVisibility(View.GONE)
        // If overlays available show them otherwise navigate to the next screen.
        if ((overlays != null) && overlays!!.size > 0) {
            showOverlays()
        } else {
            navigateToButtonUrl()
        }
    }

    /**
     * System back takes the same step-back path as the on-screen back button, and DONT_GO_BACK
     * stops the host from also popping.
     */
    override fun onBackPressed(): BackPressedState {
        backButton.resetTracking()
        goBackToPreviousStep()
        return BackPressedState.DONT_GO_BACK
    }

    /**
     * Each button is bound to its own log event, carrying flowId as it stands when this runs.
     */
    private fun setupButtonLogging() {
        val applyButtonEvent = EventData(324, 49)
        applyButtonEvent.setFlowId(flowId)
        applyButton.bindElement(applyButtonEvent, getEventLogger(), null)
        val skipButtonEvent = EventData(32, 7)
        skipButtonEvent.setFlowId(flowId)
        skipButton.bindElement(skipButtonEvent, getEventLogger(), null)
        val closeBackButtonEvent = EventData(317, 25)
        closeBackButtonEvent.setFlowId(flowId)
        backButton.bindElement(closeBackButtonEvent, getEventLogger(), null)
    }

    private fun showOverlays() {
        // Overlays are taken in list order, and each dismissal shows the next one. With two specs
        // A and B, A shows, dismissing it shows B, and dismissing B navigates away.
        val overlaySpec: OverlaySpec = overlays!!.removeAt(0)
        val overlayDialog = OverlayDialog(
            activity,
            screenGlobals, overlaySpec, OverlayInfo.getInstance().classForKey(overlaySpec.overlayType)!!.newInstance() as SKOverlay
        )
        // The dialog holds its listeners weakly, so the screen keeps this one.
        overlayListener = object : IOverlayListener {
            override fun onOverlayShown(spec: OverlaySpec?, overlay: SKOverlay?) {
            }

            override fun onOverlayDismissed(spec: OverlaySpec?, overlay: SKOverlay?) {
                if (overlays!!.size > 0) {
                    showOverlays()
                } else {
                    navigateToButtonUrl()
                }
            }
        }
        overlayDialog.addOverlayListener(overlayListener)
        overlayDialog.show()
    }

    /**
     * Skip, a success with no overlays, and the dismissal of the last overlay all end here; a URL
     * is routed through the app's URL handler.
     */
    private fun navigateToButtonUrl() {
        cancelPendingRequest()
        val url = buttonUrl
        if (url != null) {
            screenGlobals.urlHandler.createRouter().handleUrl(url)
        } else {
            navigateToNextScreen()
        }
    }

    /**
     * The code is trimmed before sending, so "  AB12 " is sent as "AB12". A blank field returns
     * without changing the UI.
     */
    private fun submitPromoCode() {
        val promoCode: String = this.promoCodeText.getText().toString().trim()
        if (TypeUtils.isNullOrEmpty(promoCode)) {
            return
        }
        this.promoCodeText.setEnabled(false)
        this.promoCodeText.clearFocus()
        hideKeyboard()

        cancelPendingRequest()
        this.promoCodeText.setEnabled(false)
        this.progressBar.setVisibility(View.VISIBLE)
        // The label is cleared while the spinner shows; showError restores it.
        this.applyButton.setButtonText(null)
        this.applyButton.setEnabled(false)
        // Passing this screen as the listener sends the result to onResponse and onFailure. The
        // returned request is kept so it can be cancelled on any exit.
        pendingRequest = accountDataSource?.redeemPromoCode(promoCode, this)
    }

    private fun navigateToNextScreen() {
        firstUseController?.gotoNextScreen()
    }

    /**
     * The error shows in the subtext below the field, so the input layout's own error state is
     * cleared.
     */
    private fun resetInputState() {
        this.promoCodeInputLayout.error = null
    }

    /**
     * The view is disabled at once, while its alpha fades to DISABLED_ALPHA over
     * ANIMATION_DURATION. clearAnimation drops any running animation first.
     */
    private fun disableView(view: View) {
        view.setEnabled(false)
        view.clearAnimation()
        view.animate()?.alpha(DISABLED_ALPHA)?.setDuration(ANIMATION_DURATION)?.start()
    }

    /**
     * This mirrors disableView: the view is enabled immediately and fades back to full alpha.
     */
    private fun enableView(view: View) {
        view.setEnabled(true)
        view.clearAnimation()
        view.animate()?.alpha(1F)?.setDuration(ANIMATION_DURATION)?.start()
    }

    companion object {
        /**
         * Fade length in milliseconds for enableView and disableView.
         */
        private const val ANIMATION_DURATION = 200L
        private const val DISABLED_ALPHA = 0.5f
        /**
         * Process-wide: the text as of the last onStop, restored on the next start.
         */
        private var savedPromoCode: String? = null
    }
}
