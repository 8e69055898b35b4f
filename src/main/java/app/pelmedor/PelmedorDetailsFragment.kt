/*
 * Shows whether an email is linked for the selected receipt provider: it offers a Get Started
 * button when nothing is linked, and otherwise shows the masked address with an unlink button.
 * createScreen takes the shared PelmedorViewModel from the hosting DetailsActivity, so it must run
 * before any callback or updateEmptyState, since those read the lateinit view model. State changes
 * arrive through the PelmedorScreenBase callbacks, which redraw the empty state, start IMAP
 * verification or Outlook login, or set shouldRefresh. That flag goes back to DetailsActivity in
 * onDestroy. Dialog results return through onActivityResult.
 */
package app.pelmedor

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.microblink.digital.ProviderSetupResults
import com.microblink.digital.TokenCredentials
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModel
import com.melmetro.app.util.analytics.extensions.pelmeDorProperties
import app.analytics.AnalyticsTracker
import app.args.LinkedCongratulationsDialog
import app.args.UnableToLinkDialog
import app.args.VideoRequestScope
import app.databinding.EreceiptsDetailsBinding
import pelmedor.PelmedorEventLogger
import pelmedor.PelmedorPreferences

class PelmedorDetailsFragment : PelmedorScreenBase() {

    companion object {
        const val PROVIDER_KEY = "PROVIDER_KEY"
        const val EMAIL_KEY = "EMAIL_KEY"
        const val MSG_KEY = "MSG_KEY"
        const val NAME_KEY = "NAME_KEY"
    }

    /**
     * Set only between createScreen and onDestroyView; reading binding outside that window throws.
     */
    private var _binding: EreceiptsDetailsBinding? = null
    private val binding get() = _binding!!

    lateinit var pelmeDorDetailsViewModel: PelmedorViewModel

    /**
     * Set by login, logout and Outlook login callbacks and handed to DetailsActivity when the
     * fragment is destroyed.
     */
    var shouldRefresh = false
    var chainId: String? = null
    var chainName: String? = null

    private var emailDialog: LinkedCongratulationsDialog? = null
    private var modeDialog: VideoRequestScope? = null
    private var errorDialog: UnableToLinkDialog? = null
    var tooltipView: PelmedorPreferences? = null

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = EreceiptsDetailsBinding.inflate(inflater, container, false)
        val activity = getBaseActivity() as DetailsActivity
        pelmeDorDetailsViewModel = activity.getPelmedorDetailsViewModel()
        val activityRequest = requireActivity()
        // Outlook login starts each time the screen is created, right after the view model is
        // obtained.
        pelmeDorDetailsViewModel.loginOutlookWithCallback(activityRequest)

        return binding.root
    }

    override fun onGmailChanged(gmail: String?) {
        updateEmptyState()
    }

    override fun onImapReadyChanged(isImapReady: Boolean?) {
        // A null value counts as not ready.
        if (isImapReady == true) {
            val provider = pelmeDorDetailsViewModel.getProvider()
            // Only the Yahoo and AOL providers go through IMAP verification.
            if (provider != null && (provider == "YAHOO_PROVIDER" || provider == "AOL_PROVIDER")) {
                pelmeDorDetailsViewModel.onImapVerify()
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onLoginChanged(isLogin: Boolean) {
        shouldRefresh = true
    }

    override fun onOutlookLoginChanged(isOutlookLogIn: Boolean) {
        shouldRefresh = true
    }

    override fun onOutlookReadyChanged(isOutlookReady: Boolean?) {
        if (isOutlookReady != null && isOutlookReady == true) {
            val provider = pelmeDorDetailsViewModel.getProvider()
            // Outlook login is retried only when the stored provider is OUTLOOK_PROVIDER.
            if (provider != null && provider == "OUTLOOK_PROVIDER") {
                pelmeDorDetailsViewModel.loginOutlookWithCallback(requireActivity())
            }
        }
    }

    override fun init(
        screenGlobals: ScreenGlobals,
        params: Map<String, String>?
    ) {
        // With null params both chain fields keep their values; a missing key sets its field to
        // null.
        if (params != null) {
            chainId = params["chain_id"]
            chainName = params["chain_name"]
        }
    }

    override fun onLogoutChanged(isLogout: Boolean?) {
        if (isLogout != null) {
            if (isLogout) {
                // tooltipView exists only once onViewCreated has run with a context, so before
                // that a successful logout does not mark a refresh.
                if (tooltipView != null) {
                    shouldRefresh = true
                }
                showModeDialog(VideoRequestScope.loggedOutMode)
            } else {
                // A failed logout always marks a refresh and logs the failure mode before showing
                // its dialog.
                shouldRefresh = true
                PelmedorEventLogger.logDialogMode(getEventLogger(), VideoRequestScope.logoutFailedMode)
                showModeDialog(VideoRequestScope.logoutFailedMode)
            }
            // A null isLogout skips all of this, including the redraw.
            updateEmptyState()
        }
    }

    override fun onVerifyChanged(isVerify: Boolean?) {
        updateEmptyState()
    }

    override fun onTokenCredentialsChanged(tokenCredential: TokenCredentials?) {
        // Null credentials leave the view unchanged.
        if (tokenCredential != null) {
            updateEmptyState()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val scope = VideoRequestScope.Companion
        // The unlink runs only when the request code matches and the result extra equals
        // unlinkConfirmedResult; null data fails the comparison.
        if (requestCode == scope.requestCode &&
            data?.getStringExtra(scope.resultKey) == scope.unlinkConfirmedResult
        ) {
            pelmeDorDetailsViewModel.logout()
            AnalyticsTracker.logTapEvent(
                eventName = "eReceipts Unlink Email Tapped",
                properties = pelmeDorProperties()
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hosts other than DetailsActivity never receive the refresh flag.
        if (activity is DetailsActivity) {
            (activity as DetailsActivity).onCredentialsChanged(shouldRefresh)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding keeps the fragment from holding the destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // tooltipView is created only while the fragment has a context.
        context?.let { tooltipView = PelmedorPreferences(it) }
        bindClickListeners()
        updateEmptyState()
    }

    private fun bindClickListeners() {
        binding.getStartButton.setOnClickListener(::onLoginClick)
        binding.unlinkButton.setOnClickListener(::onSecondaryClick)
    }

    private fun updateEmptyState() {
        val provider = pelmeDorDetailsViewModel.getProvider()
        val emailLinked = pelmeDorDetailsViewModel.getStoredEmail()
        // Both the provider and the stored email must be non-empty to show the linked layout;
        // otherwise Get Started is shown.
        if (!provider.isNullOrEmpty() && !emailLinked.isNullOrEmpty()) {
            binding.linkedEmailLayout.visibility = View.VISIBLE
            binding.getStartButton.visibility = View.GONE
            binding.linkedEmail.text = emailLinked.maskEmail()
        } else {
            binding.linkedEmailLayout.visibility = View.GONE
            binding.getStartButton.visibility = View.VISIBLE
        }
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()

        getBaseActivity()?.onChildScreenResumed()
        val emailLinked = pelmeDorDetailsViewModel.getStoredEmail()

        val params = getParams()
        // The MSG_KEY value is cast to String?, so when it is absent errorCode is null and the
        // else branch runs.
        val errorCode = params?.get(MSG_KEY) as String?

        when {
            // Result codes are matched by comparing against each enum constant's toString.
            errorCode == ProviderSetupResults.NO_CREDENTIALS.toString() ||
                    errorCode == ProviderSetupResults.UNKNOWN.toString() -> {
                showUnableToLinkDialog()
            }
            errorCode == "LOGIN_SUCCESS" ||
                    errorCode == ProviderSetupResults.CREATED_APP_PASSWORD.toString() -> {
                // Linking, with event type 0, and the congratulations dialog happen only when a
                // stored email exists.
                emailLinked?.let {
                    pelmeDorDetailsViewModel.linkOrUnlinkEmail(
                        linkEventType = 0,
                        email = it
                    )
                    showLinkedDialog(it) }
            } else -> {
                // Clients are initialized only while the provider is not yet ready.
                if (!pelmeDorDetailsViewModel.isProviderReady()) {
                    val currentActivity = requireActivity() as BaseActivity
                    pelmeDorDetailsViewModel.initClients(currentActivity)
                }
            }
        }
        // The linked or empty state is redrawn whichever branch ran.
        updateEmptyState()
        AnalyticsTracker.logScreenView(screenName = "eReceipts")
    }

    private fun onLoginClick(v: View) {
        goToScreen(ProviderSelectScreen::class.java, null, null)
        AnalyticsTracker.logTapEvent(eventName = "Get Started Tapped",
            hashMapOf()
        )
    }

    private fun onSecondaryClick(v: View) {
        PelmedorEventLogger.logDialogMode(getEventLogger(), VideoRequestScope.confirmUnlinkMode)
        showModeDialog(VideoRequestScope.confirmUnlinkMode)
    }

    private fun showUnableToLinkDialog() {
        activity?.let {
            val fm = it.supportFragmentManager.beginTransaction()
            errorDialog?.let { dialog ->
                if (dialog.dialog?.isShowing == true) {
                    dialog.dismiss()
                }
            }
            errorDialog = UnableToLinkDialog.newInstance()
            errorDialog?.show(fm, UnableToLinkDialog.tag)
            PelmedorEventLogger.logDialogMode(getEventLogger(), UnableToLinkDialog.tag)
            AnalyticsTracker.logScreenView(screenName =
            "Sorry Unable to link pelmeDor Email")
        }
    }

    private fun showLinkedDialog(email: String) {
        activity?.let {
            emailDialog?.let { dialog ->
                if (dialog.dialog?.isShowing == true) {
                    dialog.dismiss()
                }
            }
            val fm = it.supportFragmentManager.beginTransaction()
            emailDialog = LinkedCongratulationsDialog.newInstance(email)
            emailDialog?.show(fm, LinkedCongratulationsDialog.tag)
            PelmedorEventLogger.logDialogMode(getEventLogger(), LinkedCongratulationsDialog.tag)
            AnalyticsTracker.logScreenViewWithProps(
                screenName = "eRecepts Email Linked Congratulations Modal",
                props = pelmeDorProperties()
            )
        }
    }

    private fun showModeDialog(mode: String?) {
        activity?.let {
            modeDialog?.let { dialog ->
                if (dialog.dialog?.isShowing == true) {
                    dialog.dismiss()
                }
            }
            val fm = it.supportFragmentManager.beginTransaction()
            modeDialog = VideoRequestScope.newInstance(mode)
            // The target fragment and request code route the dialog's answer back to
            // onActivityResult.
            modeDialog?.setTargetFragment(this@PelmedorDetailsFragment,
                VideoRequestScope.requestCode)
            modeDialog?.attachLogger(getEventLogger())
            modeDialog?.show(fm, VideoRequestScope.tag)
        }
    }

    // Shortens the local part so that the masked address is 18 characters long.
    private fun String.maskEmail(): String? {
        var email = this
        if (email.length > 18) {
            try {
                val split: List<String> = email.split('@')
                val diff = email.length - 18
                val username = email.substring(0, split[0].length - diff - 3)
                email = "$username***@${split[1]}"
            } catch (e: StringIndexOutOfBoundsException) {
                return email
            }
        }
        return email
    }
}
