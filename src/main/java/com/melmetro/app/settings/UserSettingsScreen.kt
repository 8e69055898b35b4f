/*
 * Fragment screen for user settings that renders a Compose list from the view model, forwards view
 * model navigation events to itself and runs the logout flow. Logout moves through four steps: a
 * confirm dialog, a logout request under a non-cancelable progress dialog, disabling auto sign-in
 * on success, and finally going back and dismissing progress after either credential result. Each
 * step's result arrives as a NotificationCenter event at notificationObserver. The
 * logoutInProgress flag keeps the flow from starting twice and is cleared on cancel, success or
 * failure.
 */
package com.melmetro.app.settings

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import com.melmetro.app.R
import com.melmetro.app.account.CredentialStorageController
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.activities.DetailsActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.EventLogger
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.application.dialog.SKDialogFragment
import com.melmetro.app.awards.AwardsManager
import com.melmetro.app.controllers.SKDeskIntegrationController
import com.melmetro.app.util.DialogUtils
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.compose.theme.MelmetroTheme
import com.melmetro.datastore.stores.userIdFlow
import java.lang.ref.WeakReference
import javax.inject.Inject

@AndroidEntryPoint
class UserSettingsScreen : SettingsScreenHiltBase() {

    /**
     * LogoutAction sets this when the dialog opens. It is reset on cancel, logout success or
     * logout failure so the row works again.
     */
    internal var logoutInProgress = false

    /**
     * Copied from ScreenGlobals in init and null until then, so each use here goes through a safe
     * call and does nothing before init.
     */
    internal var awardsManager: AwardsManager? = null
    internal var dialogsManager: DialogsManager? = null
    internal var notificationCenter: NotificationCenter? = null
    internal var userAccountDataSource: UserAccountDataSource? = null
    internal var profileInfoManager: ProfileInfoManager? = null
    private var progressDialog: ProgressDialog? = null
    private var credentialStorageController: CredentialStorageController? = null

    @Inject
    lateinit var skDeskIntegrationController: SKDeskIntegrationController

    private var clientLogger: EventLogger? = null

    internal val viewModel: UserSettingsViewModel by viewModels()

    init {
        // Forward navigation events from the view model to this screen
        lifecycleScope.launchWhenCreated {
            // launchWhenCreated holds collection until the lifecycle reaches CREATED, so the
            // viewModels delegate is only read once the fragment is attached.
            viewModel.navEvents.collect(UserSettingsEventCollector(this@UserSettingsScreen))
        }
    }

    override val content: @Composable () -> Unit = {
        val listState = rememberScrollState()
        val itemList = viewModel.settingsList.collectAsState()

        val userId = viewModel.dataStore.userIdFlow().collectAsState(initial = "")
        MelmetroTheme {
            UserSettingsContent(listState, itemList, userId, this)
        }
    }


    //region Init
    //-------------------------------------------------------------------------------------------//
    override fun init(screenGlobals: ScreenGlobals, params: Map<String, String>?) {
        screenGlobals.apply {
            // super.init runs first, then references are cached from the same globals. Note that
            // profileInfo and eventLogger land in fields with other names.
            super.init(this, params)
            this@UserSettingsScreen.awardsManager = awardsManager
            this@UserSettingsScreen.dialogsManager = dialogsManager
            this@UserSettingsScreen.notificationCenter = notificationCenter
            this@UserSettingsScreen.userAccountDataSource = userAccountDataSource
            this@UserSettingsScreen.profileInfoManager = profileInfo
            this@UserSettingsScreen.credentialStorageController = credentialStorageController
            this@UserSettingsScreen.clientLogger = eventLogger
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Loggers are given to the view model before the base class builds the view.
        // getScreenGlobals() may be null, which makes the first logger null.
        viewModel.setLoggers(getScreenGlobals()?.eventLogger, getEventLogger())

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    //endregion

    fun goBack() {
        baseActivity?.onBackPressed()
    }

    /**
     * Registered in a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires. Whatever the result, coming back from the system settings
     * calls toggleGeofencingNotifications.
     */
    var launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        viewModel.toggleGeofencingNotifications()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    internal fun openNotificationSettings() {
        // Opens this app's page in the system notification settings. The launcher callback above
        // runs when the user returns.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(
            Settings.EXTRA_APP_PACKAGE,
            requireContext().packageName
        )
        launcher.launch(intent)
    }


    //region Logout Flow
    //-------------------------------------------------------------------------------------------//
    fun logout() {
        // Observers are registered before the request is sent so a fast result is not missed.
        // dismissProgress removes this observer again.
        notificationCenter?.addObserver(
            notificationObserver,
            "LogoutRequestSuccess", false
        )
        notificationCenter?.addObserver(
            notificationObserver,
            "LogoutRequestFailure", false
        )
        
        userAccountDataSource?.logout()
        val activity = activity
        if (activity != null) {
            // The dialog is indeterminate and not cancelable, so the user waits for the result. It
            // is skipped when the fragment is detached, which leaves progressDialog null.
            progressDialog = ProgressDialog.show(
                activity, "", activity.getString(R.string.user_account_log_out_status_message),
                true, false
            )
        }

        // Set the ProfileInfoManager busy status
        profileInfoManager?.isBusy = false
        (activity as? DetailsActivity)?.getPelmedorDetailsViewModel()?.logout(true)
    }

    internal fun showLogoutDialog() {
        // Returns without showing a dialog when there is no context, because the getString calls
        // below need one.
        if (NullUtils.isContextNull(context)) return

        var title: String
        var desc: String
        // At least one active award selects the warning text, and a missing awards manager counts
        // as zero. For example, 2 active awards gives the warning title and description.
        if ((awardsManager?.activeAwards?.size ?: 0) > 0) {
            title =
                getString(R.string.user_account_just_so_you_know_title)
            desc =
                getString(R.string.user_account_log_out_warning)
        } else {
            title =
                getString(R.string.user_account_log_out_confirmation_title)
            desc =
                getString(R.string.user_account_log_out_confirmation_desc)
        }

        // Confirm starts the logout and cancel clears the guard. Both dismiss the dialog through
        // its weak reference.
        dialogsManager?.createConfirmOrDenyDialog(
            true,
            title,
            desc,
            /*confirm*/
            getString(R.string.common_log_out),
            { dialog: WeakReference<SKDialogFragment?>? ->
                logoutConfirmed(
                    dialog
                )
            },
            /*cancel*/
            getString(R.string.common_alert_cancel),
            { dialog: WeakReference<SKDialogFragment?>? ->
                logoutCancelled(
                    dialog
                )
            },
            null
        )
    }

    fun dismissProgress() {
        notificationCenter?.removeObserver(notificationObserver)
        DialogUtils.dismiss(progressDialog)
        progressDialog = null
    }

    private fun logoutConfirmed(reference: WeakReference<SKDialogFragment?>?) {
        logout()
        SKDialogFragment.dismissDialog(reference)
    }

    private fun logoutCancelled(reference: WeakReference<SKDialogFragment?>?) {
        logoutInProgress = false
        SKDialogFragment.dismissDialog(reference)
    }

    /**
     * Second step: the logout succeeded, so auto sign-in is disabled next. The progress dialog
     * stays up until that result arrives and closeScreen runs.
     */
    private fun onLogoutSuccess() {
        logoutInProgress = false
        notificationCenter?.addObserver(
            notificationObserver, "CREDENTIAL_DISABLE_AUTO_SIGN_IN_SUCCESS", false
        )
        notificationCenter?.addObserver(
            notificationObserver, "CREDENTIAL_DISABLE_AUTO_SIGN_IN_FAILURE", false
        )
        credentialStorageController?.disableAutoSignIn(baseActivity)
    }

    private fun onLogoutFailed() {
        logoutInProgress = false
        // After cleanup the user stays on this screen and sees a generic error dialog.
        dismissProgress()

        dialogsManager?.createSorryDialog(getString(R.string.common_alert_generic))
    }

    /**
     * Runs on either auto sign-in result, so the screen closes even when disabling fails.
     */
    private fun closeScreen() {
        goBack()
        dismissProgress()
    }
    //endregion

    val notificationObserver: INotificationObserver = object : INotificationObserver {
        // Account, profile and unknown events resolve to Unit. The four logout types move the flow
        // forward in order: the logout result first, then the credential result.
        override fun onNotification(type: String?, arguments: HashMap<String, Any>?) = when (type) {
            "UserAccountIdChangedEvent", "UserAccountInfoUpdatedEvent", "ProfileInfoUpdatedEvent", "RegistrationRequestSuccess" ->                 // Do nothing
                Unit

            "LogoutRequestSuccess" -> onLogoutSuccess()
            "LogoutRequestFailure" -> onLogoutFailed()
            "CREDENTIAL_DISABLE_AUTO_SIGN_IN_SUCCESS" -> closeScreen()
            "CREDENTIAL_DISABLE_AUTO_SIGN_IN_FAILURE" -> closeScreen()

            else -> Unit
        }
    }

    override fun onScreenDidShow() {
        super.onScreenDidShow()
        // Shows the toolbar again and sets the title. The title is null when there is no context.
        baseActivity?.showToolbar()
        setAppScreenTitle(context?.getString(R.string.user_settings_title))
    }
}
