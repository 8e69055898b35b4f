package com.melmetro.app.launch

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.databinding.MoburstGetStartedBinding
import com.melmetro.app.R
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.WebViewClickableSpan

/**
 * Registration step of first use: e-mail and password, or Facebook or Google. The registration
 * runs through the authentication flow; when it succeeds the flow moves on, and a user who already
 * has an account goes to sign in instead.
 */
class MoburstGetStartedScreen : HiltGetStartedScreen(), INotificationObserver {
    private val viewModel: MoburstGetStartedViewModel by viewModels()
    private lateinit var binding: MoburstGetStartedBinding

    private var firstUseController: FirstUseControllerV2? = null
    private var dialogManager: DialogsManager? = null
    private var notificationCenter: NotificationCenter? = null

    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        firstUseController = screenGlobals.firstUseControllerV2
        dialogManager = screenGlobals.dialogsManager
        notificationCenter = screenGlobals.notificationCenter
    }

    override fun createScreen(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel.eventLogger = getEventLogger()
        binding = MoburstGetStartedBinding.inflate(inflater, container, false)
        binding.setViewModel(viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.nextButton.isEnabled = false
        binding.signInLabel.setOnClickListener { goToScreen(MoburstSignInScreen::class.java, null) }
        // The legal statement as on sign-in: the terms (3) and the privacy policy (2) in bold, each a link to its page.
        val legalStatement = SpannableString(getString(R.string.moburst_get_started_legal_statement))
        val boldStyle = Typeface.createFromAsset(requireContext().assets, "fonts/open_sans_extra_bold.ttf").style
        for ((phrase, webViewType) in listOf(R.string.moburst_sign_in_terms_of_service to 3, R.string.moburst_sign_in_privacy_policy to 2)) {
            val text = getString(phrase)
            val start = legalStatement.indexOf(text)
            val link = WebViewClickableSpan(getBaseActivity(), getScreenGlobals(), requireContext().getColor(R.color.melmetroBlue), webViewType)
            legalStatement.setSpan(StyleSpan(boldStyle), start, start + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            legalStatement.setSpan(link, start, start + text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        binding.legalLabel.movementMethod = LinkMovementMethod.getInstance()
        binding.legalLabel.setText(legalStatement, TextView.BufferType.SPANNABLE)
        firstUseController?.let {
            binding.progress.setScreenProgress(it.getScreenNumber(MoburstGetStartedScreen::class.java), it.getScreenCount())
        }

        viewModel.canSubmit.observe(viewLifecycleOwner) { enabled -> binding.nextButton.isEnabled = enabled == true }
        viewModel.errorMessageView.observe(viewLifecycleOwner) { message ->
            binding.emailErrorLabel.text = message ?: ""
            binding.emailErrorLabel.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        viewModel.signUpFailedView.observe(viewLifecycleOwner) { showError(getString(R.string.common_alert_no_network)) }
        viewModel.alreadyRegisteredView.observe(viewLifecycleOwner) { goToScreen(MoburstSignInScreen::class.java, null) }
        viewModel.backEventsView.observe(viewLifecycleOwner) { popScreen() }

        notificationCenter?.addObserver(this, "AUTHENTICATOR_SUCCESS")
        notificationCenter?.addObserver(this, "AUTHENTICATOR_FAILURE")
        return binding.root
    }

    override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
        when (notificationName) {
            "AUTHENTICATOR_SUCCESS" -> firstUseController?.gotoNextScreen()
            "AUTHENTICATOR_FAILURE" -> {
                val message = arguments?.get("AUTHENTICATOR_ERROR_MESSAGE_KEY") as? String
                showError(message ?: getString(R.string.network_error_request_failed))
            }
        }
    }

    private fun showError(message: String) {
        dialogManager?.createDialog(
            true,
            null,
            message,
            getString(R.string.common_alert_ok),
            DialogsManager.DialogButtonClickListener { dialog -> SKDialogFragment.dismissDialog(dialog) },
            null
        )
    }

    override fun onDestroy() {
        notificationCenter?.removeObserver(this)
        super.onDestroy()
    }
}
