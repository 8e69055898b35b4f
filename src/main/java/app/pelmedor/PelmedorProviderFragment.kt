package app.pelmedor

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.bumptech.glide.Glide
import com.microblink.digital.TokenCredentials
import com.melmetro.app.R
import com.melmetro.app.activities.ActivityResultListener
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModel
import app.databinding.TosScreenBinding
import pelmedor.PelmedorEventLogger

/**
 * Fragment representing the provider screen.
 * This fragment handles user interaction with different email providers, displaying the
 * appropriate UI elements and facilitating login flows. It includes capabilities to observe
 * login events and navigate to respective login screens based on the selected provider.
 */
class PelmedorProviderFragment : PelmedorScreenBase(), ActivityResultListener{

    // Binding for the view related to the terms of service screen
    private var binding: TosScreenBinding? = null

    // Provider type for determining the specific UI or logic to be applied
    private var provider: String? = null

    // ViewModel associated with the email login process
    private lateinit var viewModel: PelmedorViewModel

    /**
     * Returns the binding, which must be set while the view exists.
     */
    fun requireBinding(): TosScreenBinding = binding!!

    /**
     * Inflates the layout for this fragment and prepares the binding object for view access.
     * It also takes the view model from the hosting details activity and initializes the Gmail client.
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI.
     */
    override fun createScreen(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding is set before anything else here reads it and cleared in onDestroyView, so
        // requireBinding is only valid between these two points.
        binding = TosScreenBinding.inflate(inflater, container, false)
        // This cast throws if the screen is hosted by anything other than a DetailsActivity,
        // because the view model is shared through that activity.
        viewModel = (getBaseActivity() as DetailsActivity).getPelmedorDetailsViewModel()
        // The Gmail client is set up on every view creation so that startGmailSignIn can rely on
        // it when Continue is pressed.
        viewModel.initGmailClient(requireActivity())
        return binding!!.root
    }

    /**
     * Login changes are not handled on this screen.
     *
     * @param isLogin Indicates the user's login status.
     */
    override fun onLoginChanged(isLogin: Boolean) {
      // Not implemented
    }

    /**
     * Logout changes are not handled on this screen.
     */
    override fun onLogoutChanged(isLogout: Boolean?) {
    }

    /**
     * Loading state is not shown on this screen.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
    }

    /**
     * Navigates to the details screen with the signed-in Gmail address.
     */
    override fun onGmailChanged(gmail: String?) {
        // The address may be null; navigateWithCredentials then leaves EMAIL_KEY out instead of
        // passing an empty value.
        navigateWithCredentials(gmail,
            msg = MSG_LOGIN_SUCCESS,
            provider = "GMAIL_PROVIDER")
    }

    /**
     * Not needed for now
     */
    override fun onImapReadyChanged(isImapReady: Boolean?) {}

    /**
     * Starts the Outlook login when Outlook is ready
     *
     * @param isOutlookReady Boolean flag indicating if the Outlook AAD is ready for further operations.
     */
    override fun onOutlookReadyChanged(isOutlookReady: Boolean?) {
        // A null or false readiness value is ignored, so the Outlook login starts only after
        // initOutlookClient has reported the client as ready.
        if(isOutlookReady == true){
            syncEreceipts()
        }
    }

    /**
     * Outlook login changes are not handled on this screen.
     *
     * @param isOutlookLogIn Boolean flag indicating if the user is logged in to Outlook.
     */
    override fun onOutlookLoginChanged(isOutlookLogIn: Boolean) {
    }

    /**
     * Verification changes are not handled on this screen.
     *
     * @param isVerify Boolean flag indicating if the IMAP is verified
     */
    override fun onVerifyChanged(isVerify: Boolean?) {
    }

    /**
     * Navigate to the next screen starting with the Outlook credentials
     *
     * @param tokenCredential Outlook credentials to navigate with
     */
    override fun onTokenCredentialsChanged(tokenCredential: TokenCredentials?) {
        // A null credential gives no navigation. The access token is passed along but is not put
        // into the screen parameters.
        tokenCredential ?.let {
            navigateWithCredentials(
                    it.email(),
                    msg = MSG_LOGIN_SUCCESS,
                    provider = "OUTLOOK_PROVIDER",
                    name = it.name(),
                    accessToken = it.accessToken()
            )
        }
    }

    /**
     * Clears references tied to the view hierarchy when the view is destroyed.
     */
    override fun onDestroyView() {
        // After this call the binding is null, so any callback that reaches requireBinding later
        // throws.
        super.onDestroyView()
        // Cleanup the binding reference to avoid memory leaks
        binding = null
    }

    /**
     * Starts the Outlook login with the attached activity, if any.
     */
    fun syncEreceipts() {
        // With no attached activity the login is skipped silently, because the Outlook login needs
        // an activity to run.
        activity?.let { viewModel.onOutlookLogin(it) }
    }

    /**
     * Forwards activity results to the view model.
     */
    override fun onActivityResult(activity: BaseActivity?, requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result that reaches this listener goes to the view model, which has to pick out
        // its own request codes.
        viewModel.onActivityResult(requestCode,resultCode,data)
    }

    /**
     * Reads the selected provider from the screen parameters.
     */
    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
        // A missing map or a missing key leaves any earlier provider unchanged. This runs before
        // onViewCreated, which reads the provider.
        params?.let {
            if (it.containsKey(KEY_PROVIDER)) {
                provider = it.get(KEY_PROVIDER)
            }
        }
    }

    /**
     * Paired with onResume: the listener is removed on stop and added again on resume. A pause and
     * resume without a stop adds it again while it is still registered. The cast throws outside a
     * BaseActivity.
     */
    override fun onStop() {
        super.onStop()
        (activity as BaseActivity).removeActivityResultListener(this)
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).addActivityResultListener(this)
    }

    /**
     * The host is notified before the superclass handles the resume.
     */
    override fun onScreenDidShow() {
        (getBaseActivity())?.onChildScreenResumed()
        super.onScreenDidShow()
    }

    /**
     * Sets up the initial state of views after they are created and logs the selected provider.
     *
     * @param view The View returned by onCreateView. This is the view that provides access to the UI.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The provider is already set from the screen params by this point, so the logo and the
        // event log both reflect it.
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        provider?.let {
            // The event is logged only when a provider is known, so a screen opened without one
            // logs nothing.
            PelmedorEventLogger.logEmailProvider(getEventLogger(), 222, it)
        }
    }

    /**
     * Sets up UI components based on the provider type.
     * This includes setting the provider logo and configuring click listeners
     * for checkbox and button interactions.
     */
    private fun setupViews() {
        // Set the provider icon based on the type of provider
        when (provider) {
            "YAHOO_PROVIDER" -> Glide.with(this).load(R.drawable.yahoo)
                .into(requireBinding().providerLogoImageView)
            "OUTLOOK_PROVIDER" -> Glide.with(this).load(R.drawable.outlook_logo)
                .into(requireBinding().providerLogoImageView)
            "GMAIL_PROVIDER" -> Glide.with(this).load(R.drawable.gmail_logo)
                .into(requireBinding().providerLogoImageView)
            "AOL_PROVIDER" -> Glide.with(this).load(R.drawable.aol_logo)
                .into(requireBinding().providerLogoImageView)
        }

        // Set up the checkbox to control the enabled state of the "Continue" button
        requireBinding().tosCheckBox.setOnCheckedChangeListener { button, checkedChanges ->
            onToggleChanged(button, checkedChanges)
        }

        // Set click listener for connecting with provider
        requireBinding().continueButton.setOnClickListener { view ->
            onConnectClick(view)
        }
    }

    /**
     * Navigates user to the correct login screen based on the selected provider.
     *
     * @param v The clicked view.
     */
    private fun onConnectClick(v: View) {
        // With a null or unrecognised provider, a click does nothing.
        provider?.let { providerType ->
            when(providerType){
                "OUTLOOK_PROVIDER" -> startOutlookSignIn()
                "GMAIL_PROVIDER" -> startGmailSignIn()
                "YAHOO_PROVIDER", "AOL_PROVIDER" -> {
                    // Navigate to login screen with provider type
                    navigateToProviderLogin(providerType)
                }
            }
        }
    }

    /**
     * Enables or disables the continue button based on checkbox state.
     *
     * @param buttonView The CompoundButton view that changed its state.
     * @param isChecked boolean indicates the current checked state of the button.
     */
    private fun onToggleChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // The Continue button is enabled only while the terms checkbox is checked.
        requireBinding().continueButton.isEnabled = isChecked
    }

    /**
     * Navigates to the login screen for the specified provider.
     *
     * @param provider The identifier of the selected email provider.
     */
    private fun navigateToProviderLogin(provider: String) {
        // Yahoo and AOL share one login screen, which is told which provider to use through this
        // key.
        val params = HashMap<String, String>().apply {
            put(KEY_PROVIDER, provider)
        }
        goToScreen(EmailLoginScreen::class.java, params, null)
    }

    /**
     * Navigates to the PelmedorDetailsFragment, passing along the login result
     * and provider information as screen parameters. Null values are left out.
     *
     * @param email The email address used for authentication in the provider system.
     * @param msg The message passed to the next screen.
     * @param provider The type of email provider used.
     * @param name An optional display name of the user.
     * @param accessToken An optional OAuth access token; it is not included in the parameters.
     */
    private fun navigateWithCredentials(
        email: String?,
        msg: String?,
        provider: String?,
        name: String? = null,
        accessToken: String? = null,

    ) {
        // Null arguments are left out, so the next screen must treat a missing key as "not
        // provided".
        val params = HashMap<String, String>().apply {
            provider?.let { put(KEY_PROVIDER, it) }
            email?.let { put("EMAIL_KEY", it) }
            msg?.let { put("MSG_KEY", it) }
            name?.let { put("NAME_KEY", it) }
        }
        goToScreen(
            PelmedorDetailsFragment::class.java,
            params,
            null
        )

    }

    /**
     * Initiates the Gmail authentication process.
     */
    private fun startGmailSignIn() {
        // requireActivity throws if the fragment is detached, but a click handler only runs while
        // it is attached.
        viewModel.onGmailSignIn(requireActivity())
    }

    /**
     * Initiates the Outlook client initialization process.
     * The method checks if the activity context is available, and if so,
     * triggers the ViewModel to initialize the Outlook client.
     */
    private fun startOutlookSignIn() {
        // The activity is only checked for presence here. Readiness comes back through
        // onOutlookReadyChanged, which then starts the login.
        activity?.let {
            viewModel.initOutlookClient()
        }
    }

    /**
     * Companion object containing constant keys for message communication and provider information.
     * These keys are used throughout the fragment to pass and retrieve data between different screens and components.
     */
    companion object {
        /**
         * Message used to indicate a successful login event in the message communication.
         * This can be passed as a part of the parameters to indicate to other screens
         * or components that a login was successful.
         */
        const val MSG_LOGIN_SUCCESS = "LOGIN_SUCCESS"

        /**
         * Key used to specify the provider type in the shared data or parameters.
         * This key helps in identifying the specific email provider (e.g., Yahoo, Gmail, Outlook)
         * being selected or used in the current context.
         */
        const val KEY_PROVIDER = "PROVIDER_KEY"
    }

}
