/*
 * Runs one authentication attempt (register, log in or connect) over a Facebook, Google, e-mail or
 * auth-code medium, from the first request to a final broadcast. startAuthWithInfo captures the
 * foreground activity and builds the per-medium helpers around a shared AuthInfo. showProgress
 * then validates that AuthInfo, shows or updates a progress dialog, and dispatchAction sends the
 * request to UserAccountDataSource. Replies come back as notifications to onNotification, which
 * routes each success/failure pair to a handler and then unregisters that pair. On success a
 * credential save or delete may be started first, and its own notification leads to postEvent,
 * which clears the flow and broadcasts SUCCESS_EVENT or FAILURE_EVENT.
 */
package account.auth

import android.app.ProgressDialog
import android.content.Context
import android.text.TextUtils
import com.melmetro.app.R
import com.melmetro.app.account.CredentialStorageController
import com.melmetro.app.account.SignUpCredentials
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.account.auth.dialog.CancelClickListener
import com.melmetro.app.account.auth.dialog.OkClickListener
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.AppActivityManager
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.EventLogger
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.controllers.FBConnectController
import com.melmetro.app.registration.GoogleSignInController
import com.melmetro.app.util.DialogUtils
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.SKAssertion
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import java.lang.ref.WeakReference

/**
 * Observes its own requests: each request method registers this instance for the matching success
 * and failure events before it calls the data source.
 */
class AuthFlowController(
    private val appPreferences: AppPreferences,
    val userAccountDataSource: UserAccountDataSource,
    private val appActivityManager: AppActivityManager,
    private val notificationCenter: NotificationCenter,
    private val fbConnectController: FBConnectController,
    val googleSignInController: GoogleSignInController,
    private val credentialStorageController: CredentialStorageController,
    private val skLogger: EventLogger,
    private val dialogsManager: DialogsManager,
    private val context: Context,
    val profileInfo: ProfileInfoManager
) : INotificationObserver {

    /**
     * Event names this controller posts, and the keys of their info maps; ACTION_KEY is set on
     * every posted event, and the error keys are set only on failures.
     */
    companion object {
        const val SUCCESS_EVENT  = "AUTHENTICATOR_SUCCESS"
        const val FAILURE_EVENT  = "AUTHENTICATOR_FAILURE"
        const val CANCEL_EVENT  = "AUTHENTICATOR_CANCEL"
        const val ACTION_KEY = "AUTHENTICATOR_ACTION_KEY"
        const val ERROR_MESSAGE_KEY = "AUTHENTICATOR_ERROR_MESSAGE_KEY"
        const val ERROR_STATUS_KEY = "AUTHENTICATOR_ERROR_STATUS_KEY"
    }

    var action: AuthAction? = null
        private set
    var medium: AuthMedium? = null
        private set
    var activityRef: WeakReference<BaseActivity>? = null
        private set

    /**
     * Re-entry guard. startAuthWithInfo sets it, and only cancelAuth and postEvent clear it,
     * because resetState leaves it untouched.
     */
    private var inProgress = false
    private var progressDialog: ProgressDialog? = null
    /**
     * Set by the status-3 login branch and consumed once by saveCredential, which uses it in
     * preference to authInfo and then clears it.
     */
    private var credential: SignUpCredentials? = null
    /**
     * Holds the failure message while a credential delete is pending; postFailureWithStoredMessage
     * reads it with !! and clears it.
     */
    private var errorMessage: String? = null
    private var authInfo = AuthInfo()
    private var googleHelper: GoogleAuthHelper? = null
    private var facebookHelper: FacebookAuthHelper? = null

    /**
     * Clears only the per-attempt inputs and the dialog; activityRef, the helpers, credential,
     * errorMessage and inProgress survive, so ending a flow goes through cancelAuth or postEvent.
     */
    fun resetState() {
        action = null
        medium = null
        authInfo = AuthInfo()

        DialogUtils.dismissDialog(progressDialog)
        progressDialog = null
    }

    fun cancelAuth() {
        inProgress = false
        resetState()
    }

    fun setActivityRef(baseActivity: WeakReference<BaseActivity>?) {
        activityRef = baseActivity
    }

    fun setAction(action: AuthAction?) {
        this.action = action
    }

    fun setMedium(medium: AuthMedium?) {
        this.medium = medium
    }

    /**
     * Only FACEBOOK can connect; facebookHelper is non-null once startAuthWithInfo has run, so the
     * !! relies on that call coming first.
     */
    fun performConnect() {
        val medium = medium
        when (medium) {
            AuthMedium.FACEBOOK -> facebookHelper!!.connect()
            AuthMedium.GOOGLE -> SKAssertion.fail("Cannot perform action CONNECT with medium GOOGLE")
            AuthMedium.EMAIL -> SKAssertion.fail("Cannot perform action CONNECT with medium EMAIL")
            AuthMedium.AUTH_CODE -> SKAssertion.fail("Cannot perform action CONNECT with medium AUTH_CODE")
            else -> SKAssertion.fail("Cannot perform action CONNECT with medium AUTH_CODE")
        }
    }

    /**
     * For FACEBOOK and GOOGLE, a helper that was never built reads as invalid rather than
     * throwing.
     */
    fun validateForMedium(): Boolean {
        val medium = medium
        return when (medium) {
            AuthMedium.FACEBOOK -> facebookHelper?.validate() ?: false
            AuthMedium.GOOGLE -> googleHelper?.validate() ?: false
            AuthMedium.EMAIL -> validateEmail()
            AuthMedium.AUTH_CODE -> validateAuthCode()
            else -> {
                SKAssertion.fail("Invalid code path")
                return false
            }
        }
    }

    fun validateEmail(): Boolean {
        val validCredential = authInfo.readEmail() != null && authInfo.readPassword() != null
        // Exclusive-or of the two names: name "A" with a null first name gives !(false || false) =
        // true, while both null or both set gives false.
        val validPersonalInfo = !(authInfo.readName() == null && authInfo.readFirstName() == null || authInfo.readName() != null && authInfo.readFirstName() != null)
        val valid =
            if (action == AuthAction.LOGIN) validCredential  // logging in using email requires email and password
            else validCredential && validPersonalInfo // creating an account additionally requires exactly one of name and first name
        if (!valid) {
            SKAssertion.fail("Insufficient or incorrect fields for E-mail authentication.")
        }
        return valid
    }

    /**
     * An auth code is accepted only for LOGIN, so REGISTER or CONNECT with AUTH_CODE fails
     * validation even when a code is present.
     */
    fun validateAuthCode(): Boolean {
        val valid = authInfo.readAuthCode() != null && action == AuthAction.LOGIN
        if (!valid) {
            SKAssertion.fail("Insufficient fields or incorrect authAction for auth code authentication.")
        }
        return valid
    }

    /**
     * REGISTER first goes through requestGuest, LOGIN and CONNECT issue their requests directly,
     * and a null action does nothing.
     */
    fun dispatchAction() {
        when (action) {
            AuthAction.REGISTER -> {
                requestGuest()
            }
            AuthAction.LOGIN -> {
                requestLogin()
            }
            AuthAction.CONNECT -> {
                performConnect()
            }
            else -> {
            }
        }
    }

    /** Starts authentication for the action and medium with no information entered yet. */
    fun startAuth(authAction: AuthAction?, authMedium: AuthMedium?) = startAuthWithInfo(authAction, authMedium)

    /**
     * Start authentication with authAction, authMedium and optional authInfo already passed in.
     */
    @JvmOverloads
    fun startAuthWithInfo(authAction: AuthAction?, authMedium: AuthMedium?, authInfo: AuthInfo? = null) {
        // A second start while one is running is ignored, and the running attempt keeps its
        // action, medium and AuthInfo.
        if (inProgress) {
            return
        }
        inProgress = true
        // The helpers are built from this reference, so it is captured before them; a null
        // foreground activity still yields a non-null reference whose get() is null, which
        // showProgress handles by cancelling the flow.
        activityRef = WeakReference(appActivityManager.foregroundActivity)
        action = authAction
        medium = authMedium
        // With no AuthInfo passed, the existing one is kept, which is a fresh instance after any
        // resetState.
        if (authInfo != null) {
            this.authInfo = authInfo
        }
        // Helpers are rebuilt on every start so they hold this attempt's AuthInfo instance, the
        // same one the validate and request methods here read.
        googleHelper = GoogleAuthHelper(this, this.authInfo, skLogger, context, googleSignInController, activityRef)
        facebookHelper = FacebookAuthHelper(
            this,
            userAccountDataSource,
            notificationCenter,
            this.authInfo,
            skLogger,
            context,
            dialogsManager,
            activityRef,
            fbConnectController
        )
        // showProgress is also re-entered from onRegistrationSuccess with the action switched to
        // LOGIN. There the dialog is already showing, so only its message changes before the login
        // request is dispatched.
        showProgress()
    }

    /**
     * Does nothing when no attempt is running or validation fails, so no request is sent for
     * incomplete input.
     */
    fun showProgress() {
        if (inProgress && validateForMedium()) {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.setMessage(getProgressMessage())
            } else {
                // The reference itself is non-null after startAuthWithInfo; only the activity it
                // points to can have gone away.
                val baseActivity = activityRef!!.get()
                if (baseActivity == null) {
                    LoggerManager.getInstance().getHelper().error(
                        Area.USER_ACCOUNT.getValue() or Area.CRASHLYTICS.getValue(), "Tried to perform auth with null activity reference. Return early and do no op."
                    )
                    cancelAuth()
                    return
                }
                progressDialog = ProgressDialog.show(baseActivity, "", getProgressMessage(), false)
            }
            dispatchAction()
        }
    }

    /**
     * Returns null, after an assertion, for CONNECT with any medium other than FACEBOOK or for a
     * null action.
     */
    fun getProgressMessage(): String? {
        var s: String? = null
        when (action) {
            AuthAction.REGISTER -> s = context.getString(R.string.registration_trying_to_register)
            AuthAction.LOGIN -> s = context.getString(R.string.registration_trying_to_log_in)
            AuthAction.CONNECT -> if (medium == AuthMedium.FACEBOOK) {
                s = context.getString(R.string.registration_fb_trying_to_connect)
            } else {
                SKAssertion.fail("Invalid connect option")
            }
            else -> SKAssertion.fail("Invalid code path")
        }
        return s
    }

    /**
     * AUTH_CODE logs in with the code alone. Every other medium passes email, password, Facebook
     * token and Google ID token in one call, each as AuthInfo returns it.
     */
    fun requestLogin() {
        notificationCenter.addObserver(this, "LoginRequestSuccess", false)
        notificationCenter.addObserver(this, "LoginRequestFailure", false)
        if (medium == AuthMedium.AUTH_CODE) {
            userAccountDataSource.loginWithAuthCode(authInfo.readAuthCode())
        } else {
            userAccountDataSource.login(authInfo.readEmail(), authInfo.readPassword(), authInfo.readFacebookAccessToken(), authInfo.readGoogleSignInIdToken())
        }
    }

    fun requestGuest() {
        // With an existing account, or without a country or region, guest creation is skipped and
        // registration starts directly. Otherwise a guest is created first, and its success
        // notification leads to handleRegistrationSuccess.
        if (userAccountDataSource.hasAccount() || !userAccountDataSource.hasCountryOrRegion()) {
            handleRegistrationSuccess()
        } else {
            notificationCenter.addObserver(this, "CreateGuestRequestSuccess", false)
            notificationCenter.addObserver(this, "CreateGuestRequestFailure", false)
            userAccountDataSource.createGuest(4)
        }
    }

    /**
     * Sends the registration request itself, so it runs both as the first step of REGISTER and
     * after guest creation succeeds.
     */
    fun handleRegistrationSuccess() {
        profileInfo.isBusy = true
        notificationCenter.addObserver(this, "RegistrationRequestSuccess", false)
        notificationCenter.addObserver(this, "RegistrationRequestFailure", false)
        userAccountDataSource.register(authInfo.readEmail(), authInfo.readPassword(), authInfo.readFirstName(), null, authInfo.readName(), authInfo.readFacebookAccessToken(), authInfo.readGoogleSignInIdToken(), null, null, false, null, null, null, null)
    }

    fun stopObserving() {
        notificationCenter.removeObserver(this)
    }

    override fun onNotification(event: String?, arguments: HashMap<String, Any>?) {
        // Copies the arguments into a map with nullable values, so handlers can read absent keys
        // as null.
        val args = arguments?.let { HashMap<String, Any?>(it) }
        when (event) {
            "RegistrationRequestSuccess" -> {
                onRegistrationSuccess(args)
                notificationCenter.removeObserverForEvent(this, "RegistrationRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "RegistrationRequestFailure")
            }
            "RegistrationRequestFailure" -> {
                onRegistrationFailure(args)
                notificationCenter.removeObserverForEvent(this, "RegistrationRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "RegistrationRequestFailure")
            }
            "LoginRequestSuccess" -> {
                onLoginSuccess(args)
                notificationCenter.removeObserverForEvent(this, "LoginRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "LoginRequestFailure")
            }
            "LoginRequestFailure" -> {
                onLoginFailure(args)
                notificationCenter.removeObserverForEvent(this, "LoginRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "LoginRequestFailure")
            }
            "CreateGuestRequestSuccess" -> {
                handleRegistrationSuccess()
                notificationCenter.removeObserverForEvent(this, "CreateGuestRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "CreateGuestRequestFailure")
            }
            "CreateGuestRequestFailure" -> {
                postFailure(args)
                notificationCenter.removeObserverForEvent(this, "CreateGuestRequestSuccess")
                notificationCenter.removeObserverForEvent(this, "CreateGuestRequestFailure")
            }
            "CREDENTIAL_SAVE_SUCCESS", "CREDENTIAL_SAVE_FAILURE" -> {
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_SAVE_SUCCESS")
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_SAVE_FAILURE")
                postSuccess()
            }
            "CREDENTIAL_DELETE_SUCCESS", "CREDENTIAL_DELETE_FAILURE" -> {
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_DELETE_SUCCESS")
                notificationCenter.removeObserverForEvent(this, "CREDENTIAL_DELETE_FAILURE")
                postFailureWithStoredMessage()
            }
        }
    }

    /**
     * State is cleared before posting, so an observer that starts a new attempt while handling the
     * event is not turned away by the inProgress check.
     */
    fun postEvent(event: String, info: HashMap<String, Any?>) {
        inProgress = false
        resetState()
        notificationCenter.postNotificationWithParams(event, info)
    }

    private fun postSuccess() {
        val success = HashMap<String, Any?>()
        // The action must be read before postEvent, because resetState nulls it, and it must be
        // non-null here or !! throws.
        success[ACTION_KEY] = action!!
        postEvent(SUCCESS_EVENT, success)
    }

    private fun postFailureWithStoredMessage() {
        val info = HashMap<String, Any?>()
        info[ACTION_KEY] = action!!
        info[ERROR_MESSAGE_KEY] = errorMessage!!
        errorMessage = null
        postEvent(FAILURE_EVENT, info)
    }

    fun postFailure(args: HashMap<String, Any?>?) {
        val failure = HashMap<String, Any?>()
        failure[ACTION_KEY] = action!!
        // Requires non-null args with an "ErrorMsg" entry, otherwise !! throws. A missing "Status"
        // becomes "unknown".
        failure[ERROR_MESSAGE_KEY] = args?.get("ErrorMsg")!!
        failure[ERROR_STATUS_KEY] = args!!["Status"] ?: "unknown"
        postEvent(FAILURE_EVENT, failure)
    }

    /**
     * For Google, the sign-in client is signed out before the failure is posted; the activity
     * passed may be null if it has been collected.
     */
    fun onLoginFailure(args: HashMap<String, Any?>?) {
        if (medium == AuthMedium.GOOGLE) {
            activityRef?.let {
                googleSignInController.signOut(it.get())
            }
        }
        postFailure(args)
    }

    fun onLoginSuccess(args: HashMap<String, Any?>?) {
        if (args == null) return
        // Requires an Int "Status" entry, otherwise the cast throws. Status 0 saves the
        // credential, or posts success at once if the save could not start. Status 3 stashes the
        // e-mail credential and fails. Status 1 depends on the medium, and any other status fails.
        when (args["Status"] as Int) {
            0 -> {
                val displayName = args["DisplayName"] as String
                if (!saveCredential(displayName)) {
                    postSuccess()
                }
                // Runs right after the save is started, before its result notification arrives,
                // with the user ID read at this moment.
                appPreferences.resetForUser(userAccountDataSource.getUserId())
            }
            3 -> {
                // The e-mail credential is kept so a later saveCredential stores it, with the
                // display name from that later success, whatever medium that attempt uses.
                SKAssertion.assertTrue(authInfo.readEmail() != null && authInfo.readPassword() != null, "Must have email and password to require Two Factor Auth")
                val email = authInfo.readEmail()
                val password = authInfo.readPassword()
                if (email != null && password != null) {
                    credential = SignUpCredentials.forEmail(context.getString(R.string.default_user_name), email, password)
                }
                onLoginFailure(args)
            }
            // For social media this path shows a confirm/deny dialog whose listeners receive this
            // controller, and it posts no event here. For other media the stored credential is
            // deleted and the failure is posted after the delete notification, or at once if no
            // delete could start.
            1 -> if (medium == AuthMedium.FACEBOOK || medium == AuthMedium.GOOGLE) {
                val resources = context.resources
                dialogsManager.createConfirmOrDenyDialog(
                    false,
                    resources.getString(R.string.common_alert_sorry),
                    resources.getString(R.string.auth_v3_alert_account_not_found_message),
                    resources.getString(R.string.common_alert_ok),
                    OkClickListener(this),
                    resources.getString(R.string.common_alert_cancel),
                    CancelClickListener(this),
                    null
                )
            } else {
                val errorMessage = args["ErrorMsg"] as String
                if (!deleteCredential(errorMessage)) {
                    onLoginFailure(args)
                }
            }
            else -> onLoginFailure(args)
        }
    }

    /**
     * The failure is posted, and state reset, before the optional user-info refresh.
     */
    fun onRegistrationFailure(args: HashMap<String, Any?>?) {
        if (medium == AuthMedium.GOOGLE) {
            activityRef?.let {
                googleSignInController.signOut(it.get())
            }
        }
        postFailure(args)
        // The refresh happens only when the "HttpStatusCode" key is present. A value of 0 skips
        // it, while null or any other value, such as 500, triggers fetchUserInfo.
        if (args != null && args.containsKey("HttpStatusCode")) {
            val statusCode = args["HttpStatusCode"] as Int?
            if (statusCode == null || statusCode != 0) {
                userAccountDataSource.fetchUserInfo()
            }
        }
    }

    fun onRegistrationSuccess(args: HashMap<String, Any?>?) {
        if (args == null) return
        // Status 0 saves the credential and marks the account as new in preferences. Statuses 2
        // and 7 retry as a LOGIN with the same AuthInfo, and any other status fails.
        when (args["Status"] as Int) {
            0 -> {
                val displayName = args["DisplayName"] as String
                if (!saveCredential(displayName)) {
                    postSuccess()
                }
                appPreferences.resetForUser(userAccountDataSource.getUserId())
                appPreferences.setFtueNewAccount(true)
                appPreferences.setGeneralTimestamp(System.currentTimeMillis())
            }
            2, 7 -> {
                // Switching the action makes showProgress re-validate with login rules and
                // dispatch to requestLogin instead of requestGuest.
                action = AuthAction.LOGIN
                showProgress()
            }
            else ->
                onRegistrationFailure(args)
        }
    }

    /**
     * Returns true only when a delete was started and a CREDENTIAL_DELETE_* notification will
     * finish the flow. On false the caller must post the failure itself, and AUTH_CODE always
     * lands in the false branch.
     */
    fun deleteCredential(errorMessage: String) : Boolean {
        val reference = activityRef ?: run {
            LoggerManager.getInstance().getHelper().error(
                Area.USER_ACCOUNT.getValue() or Area.CRASHLYTICS.getValue(), "Tried to delete credential with null activity reference. Return early as no action to take here.")
            return false
        }
        // A collected activity also returns false, without logging.
        val baseActivity = reference.get() ?: return false

        var skCredential: SignUpCredentials? = null
        if (medium == AuthMedium.EMAIL) {
            val email = authInfo.readEmail()
            val password = authInfo.readPassword()
            if (email != null && password != null) {
                skCredential = SignUpCredentials.forEmail(null, email, password)
            }
        } else if (medium == AuthMedium.FACEBOOK) {
            skCredential = SignUpCredentials.forFacebook(null)
        } else if (medium == AuthMedium.GOOGLE) {
            val googleEmail = authInfo.readGoogleEmail()
            if (googleEmail != null) {
                skCredential = SignUpCredentials.forGoogle(null, googleEmail)
            }
        } else {
            LoggerManager.getInstance().getHelper().error(
                Area.USER_ACCOUNT.getValue() or Area.CRASHLYTICS.getValue(), "Tried to delete credential with invalid AuthMedium %d. Return early as no action to take here.", medium?.value)
            return false
        }

        val resolvedCredential = skCredential ?: run {
            LoggerManager.getInstance().getHelper().error(
                Area.USER_ACCOUNT.getValue() or Area.CRASHLYTICS.getValue(), "Tried to delete credential with null skCredential. Return early as no action to take here.")
            return false
        }

        notificationCenter.addObserver(this, "CREDENTIAL_DELETE_SUCCESS", false)
        notificationCenter.addObserver(this, "CREDENTIAL_DELETE_FAILURE", false)
        // Stored because the failure is posted later, when the delete notification arrives, and
        // only then read.
        this.errorMessage = errorMessage
        credentialStorageController.deleteCredential(baseActivity, resolvedCredential)

        return true
    }

    /**
     * Mirrors deleteCredential. True means CREDENTIAL_SAVE_* will post success later, and false
     * leaves the caller to post success directly.
     */
    fun saveCredential(displayName: String): Boolean {
        val reference = activityRef
            ?: run {
                LoggerManager.getInstance().getHelper().error(
                    Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Tried to save credential with null activity reference. Return early as no action to take here.")
                return false
            }
        val baseActivity = reference.get() ?: return false

        var finalDisplayName = displayName
        // An empty or null display name is replaced by the default user name string.
        if (TextUtils.isEmpty(finalDisplayName)) {
            finalDisplayName = context.getString(R.string.default_user_name)
        }

        var skCredential: SignUpCredentials? = null
        // A credential stashed by the status-3 branch wins over the current medium, and clearing
        // it ensures it is stored at most once.
        if (credential != null) {
            skCredential = SignUpCredentials.forEmail(finalDisplayName, credential!!.email, credential!!.password)
            credential = null
        } else if (medium == AuthMedium.EMAIL) {
            val credentialEmail = authInfo.readEmail()
            val credentialPassword = authInfo.readPassword()
            if (credentialEmail != null && credentialPassword != null) {
                skCredential = SignUpCredentials.forEmail(finalDisplayName, credentialEmail, credentialPassword)
            }
        } else if (medium == AuthMedium.FACEBOOK) {
            skCredential = SignUpCredentials.forFacebook(finalDisplayName)
        } else if (medium == AuthMedium.GOOGLE) {
            val credentialGoogleEmail = authInfo.readGoogleEmail()
            if (credentialGoogleEmail != null) {
                skCredential = SignUpCredentials.forGoogle(finalDisplayName, credentialGoogleEmail)
            }
        } else {
            LoggerManager.getInstance().getHelper().error(
                Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value,
                "Tried to save credential with invalid AuthMedium %d. Return early as no action to take here.",
                medium?.value
            )
            return false
        }

        val resolvedCredential = skCredential ?: run {
            LoggerManager.getInstance().getHelper().error(
                Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value,
                "Tried to save credential with null skCredential. Return early as no action to take here."
            )
            return false
        }

        notificationCenter.addObserver(this, "CREDENTIAL_SAVE_SUCCESS", false)
        notificationCenter.addObserver(this, "CREDENTIAL_SAVE_FAILURE", false)
        // The user ID is read when the save is issued, after the login or registration reply has
        // been processed.
        credentialStorageController.saveCredential(baseActivity, userAccountDataSource.getUserId(), resolvedCredential)

        return true
    }

}
