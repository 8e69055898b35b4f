/*
 * Collects an email address and password for a Yahoo or AOL mailbox, checks both fields as the
 * user types, and hands the pair to a provider setup dialog whose result decides where the user
 * goes next. init picks the provider from the PROVIDER_KEY argument, onCreate takes the
 * PelmedorViewModel from the hosting DetailsActivity, and setupViews fills in the
 * provider-specific texts and wires the text watchers and the continue button. A click stores the
 * credentials in the view model and calls onLoginChanged(true), which builds and shows the dialog.
 * The dialog's callback, onProviderSetupResult, either saves the email and provider and opens
 * PelmedorDetailsFragment, or logs out, marks the form or opens the details screen, and logs the
 * error. The view binding is only usable between createScreen and onDestroyView.
 */
package app.pelmedor

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.databinding.ProviderLoginBinding
import com.bumptech.glide.Glide
import com.microblink.digital.PasswordCredentials
import com.microblink.digital.Provider
import com.microblink.digital.ProviderSetupDialogFragment
import com.microblink.digital.ProviderSetupOptions
import com.microblink.digital.ProviderSetupResults
import com.microblink.digital.TokenCredentials
import com.melmetro.app.R
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.ui.pelmedor.viewmodel.PelmedorViewModel
import com.melmetro.app.util.AppType
import pelmedor.PelmedorEventLogger
import java.util.HashMap

/**
 * EmailLoginScreen
 *
 * Screen that allows the user to enter email and password maintained by the user's provider. Not all providers support
 * this.
 */
class EmailLoginScreen : PelmedorScreenBase() {
    /**
     * Backing field for the view binding; it is set in createScreen and cleared in onDestroyView
     * so the fragment does not hold views after they are destroyed.
     */
    private var _binding: ProviderLoginBinding? = null

    /**
     * State variables
     */
    private lateinit var emailProvider: Provider
    var passwordCredentials: PasswordCredentials? = null
    /**
     * Raw provider key from the arguments; it is forwarded unchanged to PelmedorDetailsFragment
     * and saved to the view model on success.
     */
    private var providerKey: String? = null
    /**
     * Trimmed email captured when continue is pressed, so the success branch saves and forwards
     * the same address that went into the credentials.
     */
    private var enteredEmail: String? = null
    private lateinit var pelmeDorDetailsViewModel: PelmedorViewModel
    /**
     * Most recent dialog built by onLoginChanged, kept so that onProviderSetupResult can dismiss
     * it.
     */
    var providerSetupDialog: ProviderSetupDialogFragment? = null
    /**
     * Latest results of the text watchers; the continue button is enabled only while both flags
     * are true, and the BAD_EMAIL and BAD_PASSWORD branches each reset one of them.
     */
    private var isEmailValid: Boolean = false
    private var isPasswordValid: Boolean = false

    override fun init(screenGlobals: ScreenGlobals, params: MutableMap<String, String>?) {
        // Only YAHOO_PROVIDER maps to Yahoo; any other value present, for example AOL_PROVIDER or
        // GMAIL_PROVIDER, selects AOL. emailProvider is assigned only here, so a PROVIDER_KEY
        // argument is required before any of its reads.
        if (params != null && params.containsKey("PROVIDER_KEY")) {
            providerKey = params["PROVIDER_KEY"]
            emailProvider =
                if ("YAHOO_PROVIDER" == providerKey) Provider.YAHOO else Provider.AOL
        }

        PelmedorEventLogger.logEmailProvider(
            getEventLogger(),
            223,
            emailProvider.toString()
        )
    }

    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ProviderLoginBinding.inflate(inflater, container, false)

        return binding.root
    }

    /**
     * Non-null view of _binding; it throws a NullPointerException if read before createScreen or
     * after onDestroyView.
     */
    val binding: ProviderLoginBinding
        get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setup views and click listener
        setupViews(view)
    }

    /**
     * The cast requires the host to be a DetailsActivity; because the view model comes from that
     * activity, the credentials and the saved email live there rather than in this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // acquire view model
        val localViewModel =
            (getBaseActivity() as DetailsActivity).getPelmedorDetailsViewModel()
        pelmeDorDetailsViewModel = localViewModel

        // register itself to observe for changes in viewModel
        lifecycle.addObserver(localViewModel)

        // init IMAP client
        localViewModel.initImapClient()
    }

    /**
     * Each template takes the provider's display name as its format argument. Texts, hints and the
     * logo are set only for YAHOO and AOL; for any other provider, the layout's own texts remain.
     */
    private fun setupViews(view: View) {
        val linkAccountTemplate = getString(R.string.link_account_text)
        val enterEmailTemplate = getString(R.string.link_account_email_text)
        val enterPasswordTemplate = getString(R.string.link_account_password_text)
        val emailErrorTemplate = getString(R.string.email_error)

        binding.emailEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The email is trimmed before checking, so trailing spaces do not mark it invalid;
                // the same trim is applied when the credentials are built.
                isEmailValid = this@EmailLoginScreen.isValidEmail(s?.trim())
                updateEmailState(isEmailValid)

                updateLoginButtonState()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The password is checked and sent without trimming, so spaces count toward the
                // length rule.
                isPasswordValid = this@EmailLoginScreen.isValidPassword(s)
                updatePasswordState(isPasswordValid)

                updateLoginButtonState()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // These stay null unless one of the two provider branches below runs; the null checks that
        // follow then leave the layout texts in place.
        var linkAccountText: String? = null
        var enterEmailText: String? = null
        var enterPasswordText: String? = null
        var emailErrorText: String? = null

        if (emailProvider == Provider.YAHOO) {
            // set the logo for Yahoo
            Glide.with(this).load(R.drawable.yahoo)
                .into(binding.providerLogoImageView)

            linkAccountText =
                String.format(linkAccountTemplate, getString(R.string.yahoo))
            enterEmailText =
                String.format(enterEmailTemplate, getString(R.string.yahoo))
            enterPasswordText =
                String.format(enterPasswordTemplate, getString(R.string.yahoo))
            emailErrorText =
                String.format(emailErrorTemplate, getString(R.string.yahoo))

            binding.emailEditText.setHint(R.string.example_yahoo_email_text)
            binding.passwordEditText.setHint(R.string.example_yahoo_password_text)
        } else if (emailProvider == Provider.AOL) {
            // set the logo for AOL
            Glide.with(this).load(R.drawable.aol_logo)
                .into(binding.providerLogoImageView)

            linkAccountText =
                String.format(linkAccountTemplate, getString(R.string.aol))
            enterEmailText =
                String.format(enterEmailTemplate, getString(R.string.aol))
            enterPasswordText =
                String.format(enterPasswordTemplate, getString(R.string.aol))
            emailErrorText =
                String.format(emailErrorTemplate, getString(R.string.aol))

            binding.emailEditText.setHint(R.string.example_aol_email_text)
            binding.passwordEditText.setHint(R.string.example_aol_password_text)
        }

        if (linkAccountText != null) {
            binding.linkAccountTextView.text = linkAccountText
        }

        if (enterEmailText != null) {
            binding.emailText.text = enterEmailText
        }

        if (enterPasswordText != null) {
            binding.passwordText.text = enterPasswordText
        }

        if (emailErrorText != null) {
            binding.emailErrorText.text = emailErrorText
        }

        binding.continueButton.setOnClickListener { view: View -> this.onLoginClicked(view) }
    }

    /**
     * The progress bar shown here is hidden again in onProviderSetupResult or in the failed-login
     * branch of onLoginChanged.
     */
    private fun onLoginClicked(view: View) {
        // show progressbar
        binding.progressBar.visibility = View.VISIBLE

        // keep the entered email in the member variable
        enteredEmail = binding.emailEditText.text.toString().trim()

        // create the password credentials
        val tempCredential = PasswordCredentials.newBuilder(
            emailProvider,
            binding.emailEditText.text.toString().trim(),
            binding.passwordEditText.text.toString()
        ).build()

        // The credentials go through the view model rather than straight to the dialog;
        // onLoginChanged reads them back from there.
        pelmeDorDetailsViewModel.imapCredentials = tempCredential

        // manually mimic login changed
        onLoginChanged(true)
    }

    /**
     * With true, builds a ProviderSetupDialogFragment from the view model's credentials and shows
     * it under PROVIDER_DIALOG_TAG_NAME, the tag that onProviderSetupResult later searches for.
     * With false, hides the progress bar and opens the details screen with LOGIN_ERROR_MSG and no
     * email.
     */
    override fun onLoginChanged(isLogin: Boolean) {
        if (isLogin) {
            val manager = activity?.supportFragmentManager!!

            // Bails out when the manager reports its state saved, so the dialog is not shown then.
            if (manager.isStateSaved()) {
                // Showing a DialogFragment commits a fragment transaction, which the
                // FragmentManager refuses after state is saved; in that case the progress bar
                // stays visible.
                return
            }

            val localCredentials = pelmeDorDetailsViewModel.imapCredentials
            // A new dialog is built on each call that has credentials, with clearCache(false) and
            // the IS_DEBUG flag. If the view model holds no credentials, the previously built
            // dialog, if any, is the one shown.
            if (localCredentials != null) {
                providerSetupDialog = ProviderSetupDialogFragment.newInstance(
                    ProviderSetupOptions.newBuilder(
                        localCredentials
                    ).debug(IS_DEBUG)
                        .clearCache(false).build()
                ).callback { results: ProviderSetupResults -> this.onProviderSetupResult(results) }
            }

            if (activity != null) {
                // show the provider setup dialog
                val sessionManager = activity!!.supportFragmentManager
                if (sessionManager != null) {
                    providerSetupDialog?.show(sessionManager, PROVIDER_DIALOG_TAG_NAME)
                }
            }
        } else {
            binding.progressBar.visibility = View.GONE

            // navigate to Result/Error screen
            openResultScreen(null, LOGIN_ERROR_MSG)
        }
    }

    override fun onLogoutChanged(isLogout: Boolean?) {
        // Nothing to do
    }

    override fun onOutlookLoginChanged(isOutlookLogIn: Boolean) {
        // Nothing to do
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Nothing to do
    }

    override fun onImapReadyChanged(isImapReady: Boolean?) {
        // Nothing to do
    }

    override fun onVerifyChanged(isVerify: Boolean?) {
        // Nothing to do
    }

    override fun onOutlookReadyChanged(isOutlookReady: Boolean?) {
        // Nothing to do
    }

    override fun onGmailChanged(gmail: String?) {
        // Nothing to do
    }

    override fun onTokenCredentialsChanged(tokenCredential: TokenCredentials?) {
        // Nothing to do
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding so the destroyed views are not retained while the fragment itself
        // lives on.
        this._binding = null
    }

    /**
     * Only non-null values are put in the arguments, so absent keys mean "not provided" to
     * PelmedorDetailsFragment.
     */
    fun openResultScreen(email: String?, msg: String?) {
        // Example: the failed-login path passes a null email and LOGIN_ERROR, so only PROVIDER_KEY
        // and MSG_KEY reach PelmedorDetailsFragment; the success path also adds EMAIL_KEY.
        val fragmentArguments: MutableMap<String, String?> = HashMap()
        if (providerKey != null) {
            fragmentArguments["PROVIDER_KEY"] = providerKey
        }

        if (email != null) {
            fragmentArguments["EMAIL_KEY"] = email
        }

        if (msg != null) {
            fragmentArguments["MSG_KEY"] = msg
        }

        goToScreen(PelmedorDetailsFragment::class.java, fragmentArguments, null)
    }

    /**
     * Hides the progress bar, then acts on the result. Success saves the email and provider and
     * opens the details screen with the result name as the message. BAD_EMAIL, BAD_PASSWORD and
     * NO_CREDENTIALS log out and keep the user here with the form flagged. NO_APP_PASSWORD and
     * UNKNOWN log out and open the details screen with no email. Any other result goes straight to
     * the shared cleanup after the when.
     */
    private fun onProviderSetupResult(results: ProviderSetupResults) {
        binding.progressBar?.visibility = View.GONE

        if (!AppType.isRelease) { // internal only
            Toast.makeText(requireContext(), "Result: $results", Toast.LENGTH_LONG)
                .show()
        }

        when (results) {
            ProviderSetupResults.CREATED_APP_PASSWORD -> {
                // log user in
                providerSetupDialog?.dismiss()

                // The email and provider are saved only in this branch; each listed failure branch
                // calls logout(false) instead.
                pelmeDorDetailsViewModel.saveEmail(enteredEmail)
                pelmeDorDetailsViewModel.saveProvider(providerKey)

                openResultScreen(enteredEmail, results.toString())
            }

            // Bad email or password keeps the user on this screen with the field marked invalid.
            // The stored valid flag is cleared, so the button is disabled until the field changes.
            ProviderSetupResults.BAD_EMAIL -> {
                pelmeDorDetailsViewModel.logout(false)
                isEmailValid = false
                updateEmailState(false)

                updateLoginButtonState()

                PelmedorEventLogger.logProviderError(
                    getEventLogger(),
                    emailProvider.toString(),
                    ProviderSetupResults.BAD_EMAIL.toString()
                )
            }

            // Mirrors BAD_EMAIL for the password field: the button stays disabled until the
            // password text changes and passes the length check again.
            ProviderSetupResults.BAD_PASSWORD -> {
                pelmeDorDetailsViewModel.logout(false)
                isPasswordValid = false
                updatePasswordState(false)

                updateLoginButtonState()

                PelmedorEventLogger.logProviderError(
                    getEventLogger(),
                    emailProvider.toString(),
                    ProviderSetupResults.BAD_PASSWORD.toString()
                )
            }

            // Neither valid flag is changed here, so the button stays enabled for a retry with the
            // same input; the account error reuses the password error view.
            ProviderSetupResults.NO_CREDENTIALS -> {
                pelmeDorDetailsViewModel.logout(false)

                // show account error
                binding.passwordErrorText.visibility = View.VISIBLE
                binding.passwordErrorText.text = getString(R.string.account_error)

                PelmedorEventLogger.logProviderError(
                    getEventLogger(),
                    emailProvider.toString(),
                    ProviderSetupResults.NO_CREDENTIALS.toString()
                )
            }

            // Unlike the other failures, these leave this screen, sending the result name as
            // MSG_KEY.
            ProviderSetupResults.NO_APP_PASSWORD, ProviderSetupResults.UNKNOWN -> {
                pelmeDorDetailsViewModel.logout(false)

                providerSetupDialog?.dismiss()

                openResultScreen(null, results.toString())

                PelmedorEventLogger.logProviderError(
                    getEventLogger(),
                    emailProvider.toString(),
                    ProviderSetupResults.NO_APP_PASSWORD.toString()
                )
            }

            else -> {}
        }

        // This cleanup runs for every result, including branches that already dismissed the
        // dialog. The dialog is looked up by the tag used in onLoginChanged, and dismissal is
        // skipped once state is saved, because it also commits a fragment transaction.
        if (activity != null) {

            // dismiss the provider setup dialog if it is still added
            val sessionManager = activity!!.supportFragmentManager

            if (sessionManager != null && !sessionManager.isStateSaved()) {
                val progressDialog =
                    sessionManager.findFragmentByTag(
                        PROVIDER_DIALOG_TAG_NAME
                    ) as ProviderSetupDialogFragment?
                if (progressDialog != null && progressDialog.isAdded) {
                    progressDialog.dismiss()
                }
            }
        }
    }

    /**
     * A valid email gets the grey border and hides the error text; an invalid one gets the red
     * border and shows the error text. This runs on every keystroke and on BAD_EMAIL.
     */
    private fun updateEmailState(isEmailValid: Boolean) {
        if (isEmailValid) {
            // reset back to grey color
            binding.emailEditText.setBackgroundResource(R.drawable.rounded_border_gray_edit_text)

            // reset back error text
            binding.emailErrorText.visibility = View.GONE
        } else {
            // set to red color
            binding.emailEditText.setBackgroundResource(R.drawable.rounded_border_red_edit_text)

            // set error text
            binding.emailErrorText.visibility = View.VISIBLE
        }
    }

    /**
     * Same grey/red border and error-text switch as updateEmailState, applied to the password
     * field.
     */
    private fun updatePasswordState(isPasswordValid: Boolean) {
        if (isPasswordValid) {
            // reset back to grey color
            binding.passwordEditText.setBackgroundResource(R.drawable.rounded_border_gray_edit_text)

            // reset back error text
            binding.passwordErrorText.visibility = View.GONE
        } else {
            // set to red color
            binding.passwordEditText.setBackgroundResource(R.drawable.rounded_border_red_edit_text)

            // set error text
            binding.passwordErrorText.visibility = View.VISIBLE
        }
    }

    /**
     * Example: a valid email with a five-character password keeps the button disabled; typing a
     * sixth character enables it.
     */
    private fun updateLoginButtonState() {
        binding.continueButton.setEnabled(isEmailValid && isPasswordValid)
    }

    /**
     * Null or empty input is rejected before matching, and the whole text must match
     * Patterns.EMAIL_ADDRESS, not merely contain an address.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        if (target == null || TextUtils.isEmpty(target)) {
            return false
        }

        return Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    /**
     * Accepts six or more characters of any kind: "abcde" gives false and "abcdef" gives true.
     */
    fun isValidPassword(target: CharSequence?): Boolean {
        if (target == null || TextUtils.isEmpty(target)) {
            return false
        }

        return (target.length > 5)
    }

    companion object {
        /**
         * Constants
         */
        const val LOGIN_ERROR_MSG: String = "LOGIN_ERROR"
        /**
         * The tag under which the dialog is shown and later found for dismissal; both uses must
         * agree.
         */
        const val PROVIDER_DIALOG_TAG_NAME = "PROVIDER_DIALOG_TAG"
        const val LOG_TAG = "ProviderLogin_TAG"
        /**
         * Passed to the setup options' debug flag for every dialog built here.
         */
        const val IS_DEBUG = false
    }
}
