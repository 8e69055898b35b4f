/*
 * Stores, deletes, checks and retrieves Google Smart Lock credentials, and turns off auto sign-in,
 * through the Play services Credentials API. Each start method records the activity, replaces the
 * API client, stores a request code in requestType, registers for activity results and arms a
 * bail-out timer before it connects. onConnected reads that code, clears it, cancels the timer and
 * runs the matching perform step. That step's result callback, a resolution result arriving in
 * onActivityResult, or the timer leads to a handle method. Outcomes are reported through finish,
 * which unhooks the activity, disconnects the client and posts a NotificationCenter event. Only
 * one request is tracked at a time, because each start overwrites the shared fields of the
 * previous one.
 */
package com.melmetro.app.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.os.Handler
import analytics.EventData
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResult
import com.google.android.gms.auth.api.credentials.IdentityProviders
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.common.api.Status
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.activities.ActivityResultListener
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.EventLogger
import com.melmetro.app.util.NotificationCenter
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Callers must pass activities that are BaseActivity instances, because the start methods and
 * finish cast to it; any other Activity type throws ClassCastException. A null context or
 * notificationCenter makes init throw IllegalArgumentException.
 */
class GoogleSmartLockController(context: Context?, notificationCenter: NotificationCenter?, private val logger: EventLogger?) : ActivityResultListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * A weak reference so a pending request does not keep a finished activity alive. Every use
     * checks get() and skips work when the activity is gone; a needed resolution then fails the
     * request.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Rebuilt by every start method after the previous client is disconnected. The perform steps
     * dereference it with !!, so they rely on onConnected following a start method that set it.
     */
    private var apiClient: GoogleApiClient? = null
    /**
     * Holds one of the companion's request codes while a connection is pending, and 0 otherwise.
     * onConnected resets it to 0 before dispatching, so a second onConnected for the same request
     * falls to the else branch and finishes with no event.
     */
    private var requestType: Int = 0 // Only one active request allowed
    /**
     * The API client is built from this context and string resources are read from it, so the
     * client is not tied to the calling activity.
     */
    private val appContext: Context // Prevent explicit leak
    private val notificationCenter: NotificationCenter

    /**
     * The pending timeout runnable, or null when none is posted. cancelBailOut removes it from
     * bailOutHandler and clears it.
     */
    private var bailOutTimer: BailOutTimer? = null
    /**
     * Copied from the companion handler at construction. Timers are posted to and removed from
     * this copy, so a later controller that replaces the companion handler does not affect this
     * one's timers.
     */
    private var bailOutHandler: Handler? = null

    /**
     * Built by toCredential in the start methods and read with !! by performSave and
     * performDelete; finish does not clear either of them.
     */
    private var pendingSaveCredential: Credential? = null
    private var pendingDeleteCredential: Credential? = null

    /**
     * Asks for password credentials plus the Facebook and Google account types. The check and
     * retrieve starts set it, and performCheck and performRetrieve read it.
     */
    private var credentialRequest: CredentialRequest? = null

    /**
     * Only tags the save-outcome analytics events in onActivityResult; finish resets it to null.
     */
    private var userId: String? = null

    init {
        // Both checks run before any field is set. The Handler created below also needs the
        // constructing thread to have a Looper, because Handler() with no argument throws
        // otherwise.
        require(context != null) { "'context' cannot be null" }
        require(notificationCenter != null) { "'notificationCenter' cannot be null" }
        appContext = context.applicationContext
        this.notificationCenter = notificationCenter
        // handler lives in the companion object and holds the Handler created by the most recently
        // constructed instance. It is bound to the looper of the thread that constructs the
        // controller. Each controller keeps its own reference for its bail-out timer.
        handler = Handler()
        bailOutHandler = handler
    }

    // Save credential on success
    private fun handleSaveSuccess() {
        // Auto sign-in is turned off before finish, because finish disconnects apiClient and
        // disableAutoSignIn needs it. The same order holds in the other success handlers.
        disableAutoSignIn(false)
        finish(SAVE_SUCCESS_EVENT, null)
    }

    // Save credential on failure
    private fun handleSaveFailure(logMessage: String?) {
        // The log line is written only when a reason is given; the failure event is posted either
        // way.
        logMessage?.let {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock saveCredential failed with reason: %s", logMessage)
        }

        finish(SAVE_FAILURE_EVENT, null)
    }

    // Delete credential on success
    private fun handleDeleteSuccess() {
        disableAutoSignIn(false)
        finish(DELETE_SUCCESS_EVENT, null)
    }

    // Delete credential on failure
    private fun handleDeleteFailure(logMessage: String?) {
        logMessage?.let {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock deleteCredential failed with reason: %s", logMessage)
        }

        finish(DELETE_FAILURE_EVENT, null)
    }

    // Disable auto sign in on failure
    private fun handleDisableFailure(logMessage: String?) {
        logMessage?.let {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock disableAutoSignInCredential failed with reason: %s", logMessage)
        }

        // The only caller is BailOutTimer, when a disable-auto-sign-in request does not connect in
        // time.
        finish(DISABLE_AUTO_SIGN_IN_FAILURE_EVENT, null)
    }

    // Check credential on success
    private fun handleCheckSuccess() {
        disableAutoSignIn(false)
        finish(CHECK_SUCCESS_EVENT, null)
    }

    // Check credential on failure
    private fun handleCheckFailure(logMessage: String?) {
        logMessage?.let {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock checkCredential failed with reason: %s", logMessage)
        }

        finish(CHECK_FAILURE_EVENT, null)
    }

    /**
     * Maps a Smart Lock credential back to SignUpCredentials by account type, the reverse of
     * toCredential. No account type means a password entry, so name, id and password are passed
     * on. Facebook keeps only the name, and Google keeps the name and id. For example, accountType
     * IdentityProviders.GOOGLE yields forGoogle(name, id). A null rawCredential has a null
     * accountType, so it takes the first branch with all-null fields.
     */
    private fun handleRetrieveSuccess(rawCredential: Credential?) {
        val skCredential: SignUpCredentials
        val accountType = rawCredential?.accountType
        if (accountType == null) {
            skCredential = SignUpCredentials.forEmail(rawCredential?.name, rawCredential?.id, rawCredential?.password)
        } else if (accountType == IdentityProviders.FACEBOOK) {
            skCredential = SignUpCredentials.forFacebook(rawCredential?.name)
        } else if (accountType == IdentityProviders.GOOGLE) {
            skCredential = SignUpCredentials.forGoogle(rawCredential?.name, rawCredential?.id)
        } else {
            return
        }

        disableAutoSignIn(false)
        val params = HashMap<String, Any>()
        params[RETRIEVED_CREDENTIAL_KEY] = skCredential
        finish(RETRIEVE_SUCCESS_EVENT, params)
    }

    private fun handleRetrieveFailure(logMessage: String?, failureReason: GoogleSmartLockRetrieveCredentialFailureReason) {
        logMessage?.let {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock retrieveCredential failed with reason: %s", logMessage)
        }

        // On failure RETRIEVED_CREDENTIAL_KEY carries a failure reason rather than
        // SignUpCredentials. Listeners must tell the two events apart by name before they cast the
        // value.
        val params = HashMap<String, Any>()
        params[RETRIEVED_CREDENTIAL_KEY] = failureReason
        finish(RETRIEVE_FAILURE_EVENT, params)
    }

    /**
     * The app credential is converted first. If toCredential gives null, failure is posted at
     * once, and no client is built and no timer is armed. userId is kept only for the analytics
     * events logged when the save prompt returns.
     */
    fun startSaveCredential(activity: Activity, userId: String?, newSKCredential: SignUpCredentials) {
        activityRef = WeakReference(activity)
        pendingSaveCredential = toCredential(newSKCredential)

        if (pendingSaveCredential == null) {
            handleSaveFailure("Invalid SKCredential - " + newSKCredential)
        } else {
            if (apiClient != null) {
                apiClient!!.disconnect()
            }

            apiClient = GoogleApiClient.Builder(appContext)
                    .addApi(Auth.CREDENTIALS_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build()

            this.userId = userId
            // requestType must be set before connect, because onConnected dispatches on it;
            // without it the connection falls to the else branch and tears down silently.
            requestType = GOOGLE_SMART_LOCK_REQUEST_CODE_SAVING_CREDENTIAL
            (activity as BaseActivity).registerActivityResultListener(this)
            scheduleBailOut()

            apiClient?.connect()
        }
    }

    /**
     * Needs no credential. Once connected, onConnected calls disableAutoSignIn(true), which itself
     * posts the success event.
     */
    fun startDisableAutoSignIn(activity: Activity) {
        activityRef = WeakReference(activity)

        if (apiClient != null) {
            apiClient!!.disconnect()
        }

        apiClient = GoogleApiClient.Builder(appContext)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

        requestType = GOOGLE_SMART_LOCK_REQUEST_CODE_DISABLE_AUTO_SIGN_IN
        (activity as BaseActivity).registerActivityResultListener(this)
        scheduleBailOut()

        apiClient?.connect()
    }

    /**
     * Issues the Credentials API call without waiting for its result. With false it is a side step
     * before a handle method finishes; with true it ends the request with the success event
     * straight after the call is issued. It does nothing to the API when apiClient is null.
     */
    private fun disableAutoSignIn(sendNotification: Boolean) {
        apiClient?.let { Auth.CredentialsApi.disableAutoSignIn(it) }

        if (sendNotification) {
            finish(DISABLE_AUTO_SIGN_IN_SUCCESS_EVENT, null)
        }
    }

    /**
     * Like the save start, a credential that toCredential cannot convert fails at once without
     * connecting.
     */
    fun startDeleteCredential(activity: Activity, skCredential: SignUpCredentials) {
        activityRef = WeakReference(activity)
        pendingDeleteCredential = toCredential(skCredential)

        if (pendingDeleteCredential == null) {
            handleDeleteFailure("Invalid SKCredential - " + skCredential)
        } else {
            if (apiClient != null) {
                apiClient!!.disconnect()
            }

            apiClient = GoogleApiClient.Builder(appContext)
                    .addApi(Auth.CREDENTIALS_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build()

            requestType = GOOGLE_SMART_LOCK_REQUEST_CODE_DELETING_CREDENTIAL
            (activity as BaseActivity).registerActivityResultListener(this)
            scheduleBailOut()

            apiClient?.connect()
        }
    }

    /**
     * Builds the same request as retrieval; the difference lies in performCheck, which only
     * reports whether the request succeeded and does not start a resolution.
     */
    fun startCheckCredential(activity: Activity) {
        activityRef = WeakReference(activity)
        credentialRequest = CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.FACEBOOK, IdentityProviders.GOOGLE)
                .build()

        if (apiClient != null) {
            apiClient!!.disconnect()
        }

        apiClient = GoogleApiClient.Builder(appContext)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

        requestType = GOOGLE_SMART_LOCK_REQUEST_CODE_CHECKING_CREDENTIAL
        (activity as BaseActivity).registerActivityResultListener(this)
        scheduleBailOut()

        apiClient?.connect()
    }

    fun startRetrieveCredential(activity: Activity) {
        activityRef = WeakReference(activity)
        credentialRequest = CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.FACEBOOK, IdentityProviders.GOOGLE)
                .build()

        if (apiClient != null) {
            apiClient!!.disconnect()
        }

        apiClient = GoogleApiClient.Builder(appContext)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

        requestType = GOOGLE_SMART_LOCK_REQUEST_CODE_RETRIEVING_CREDENTIAL
        (activity as BaseActivity).registerActivityResultListener(this)
        scheduleBailOut()

        apiClient?.connect()
    }

    /**
     * The shared teardown for a request. It unregisters from the activity if the activity is still
     * alive, drops the reference, disconnects the client, cancels any pending timer and clears
     * userId, then posts. A null event tears down silently, and a null userInfo posts an empty
     * map. Cancelling the timer here keeps a late timeout from reporting a second outcome.
     */
    private fun finish(event: String?, userInfo: HashMap<String, Any>?) {
        activityRef?.let {
            activityRef?.get()?.let {
                (it as BaseActivity).removeActivityResultListener(this)
            }
        }

        activityRef = null
        apiClient?.disconnect()

        cancelBailOut()
        userId = null

        event?.let { notificationCenter.postNotificationWithParams(it, userInfo ?: HashMap()) }
    }

    /**
     * Called only from onConnected for a save. There are three outcomes: direct success; a
     * resolvable status, which hands control to the system prompt; and any other status, reported
     * as failure in the form "code - message".
     */
    private fun performSave() {
        Auth.CredentialsApi.save(apiClient!!, pendingSaveCredential!!).setResultCallback { saveResult ->
            val status = saveResult.status

            if (status.isSuccess) {
                handleSaveSuccess()
            } else if (status.hasResolution()) {
                try {
                    // This opens the system save prompt. Its outcome arrives in onActivityResult
                    // under the saving request code, which is where the save is reported and torn
                    // down. If the activity is gone, the save is reported as failed.
                    val resolvingActivity = activityRef?.get()
                    if (resolvingActivity != null) {
                        status.startResolutionForResult(resolvingActivity, GOOGLE_SMART_LOCK_REQUEST_CODE_SAVING_CREDENTIAL)
                    } else {
                        handleSaveFailure("Activity unavailable for resolution")
                    }
                } catch (e: IntentSender.SendIntentException) {
                    val reason = "Could not resolve result for status " + status.statusCode + " - " + status.statusMessage
                    handleSaveFailure(reason)
                }
            } else {
                val reason = status.statusCode.toString() + " - " + status.statusMessage
                handleSaveFailure(reason)
            }
        }
    }

    /**
     * Auto sign-in is turned off before the request is sent. The check counts RESOLUTION_REQUIRED
     * as success without starting the resolution, so it never shows a prompt.
     */
    private fun performCheck() {
        disableAutoSignIn(false)

        Auth.CredentialsApi.request(apiClient!!, credentialRequest!!).setResultCallback { credentialRequestResult ->
            val status = credentialRequestResult.status

            if (status.isSuccess) {
                handleCheckSuccess()
            } else {
                if (status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    // Treat it as valid
                    handleCheckSuccess()
                } else {
                    val reason = status.statusCode.toString() + " - " + status.statusMessage
                    handleCheckFailure(reason)
                }
            }
        }
    }

    /**
     * A successful status carries one credential that goes straight to handleRetrieveSuccess.
     * RESOLUTION_REQUIRED opens the system chooser and is completed in onActivityResult under the
     * retrieving code. Every other status is reported as NO_CREDENTIAL.
     */
    private fun performRetrieve() {
        // Resetting auto sign-in status
        disableAutoSignIn(false)

        Auth.CredentialsApi.request(apiClient!!, credentialRequest!!).setResultCallback { credentialRequestResult ->
            val status = credentialRequestResult.status

            if (status.isSuccess) {
                LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock retrieveCredential is auto signing in.")
                val rawCredential = credentialRequestResult.credential
                handleRetrieveSuccess(rawCredential)
            } else {
                if (status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                    // Resolve through the activity; the outcome arrives in onActivityResult
                    try {
                        // If the activity is gone, the retrieval is reported as having no
                        // credential. The timer has already been cancelled in onConnected.
                        val resolvingActivity = activityRef?.get()
                        if (resolvingActivity != null) {
                            status.startResolutionForResult(resolvingActivity, GOOGLE_SMART_LOCK_REQUEST_CODE_RETRIEVING_CREDENTIAL)
                        } else {
                            handleRetrieveFailure("Activity unavailable for resolution", GoogleSmartLockRetrieveCredentialFailureReason.NO_CREDENTIAL)
                        }
                    } catch (e: IntentSender.SendIntentException) {
                        // Treat it like no available credentials
                        val reason = "Could not resolve result for status " + status.statusCode + " - " + status.statusMessage
                        handleRetrieveFailure(reason, GoogleSmartLockRetrieveCredentialFailureReason.NO_CREDENTIAL)
                    }

                } else {
                    val reason = status.statusCode.toString() + " - " + status.statusMessage
                    handleRetrieveFailure(reason, GoogleSmartLockRetrieveCredentialFailureReason.NO_CREDENTIAL)
                }
            }
        }
    }

    private fun performDelete() {
        Auth.CredentialsApi.delete(apiClient!!, pendingDeleteCredential!!).setResultCallback { deleteResult ->
            val status = deleteResult.status

            if (status.isSuccess) {
                handleDeleteSuccess()
            } else {
                val reason = status.statusCode.toString() + " - " + status.statusMessage
                handleDeleteFailure(reason)
            }
        }
    }

    /**
     * Email logins keep the email as id, plus the password and name. Facebook logins use a
     * localized resource string as id, with the Facebook account type and no password. Google
     * logins use the email with the Google account type. Any other auth medium gives null, which
     * the save and delete starts report as failure.
     */
    private fun toCredential(skCredential: SignUpCredentials): Credential? {
        val authMedium = skCredential.authMedium

        if (authMedium == AuthMedium.EMAIL) {
            return Credential.Builder(skCredential.email)
                    .setPassword(skCredential.password)
                    .setName(skCredential.displayName)
                    .build()
        } else if (authMedium == AuthMedium.FACEBOOK) {
            return Credential.Builder(appContext.getString(com.melmetro.app.R.string.credential_alert_view_log_back_in_via_facebook_text))
                    .setAccountType(IdentityProviders.FACEBOOK)
                    .setName(skCredential.displayName)
                    .build()
        } else if (authMedium == AuthMedium.GOOGLE) {
            return Credential.Builder(skCredential.email)
                    .setAccountType(IdentityProviders.GOOGLE)
                    .setName(skCredential.displayName)
                    .build()
        } else {
            return null
        }
    }

    /**
     * Any earlier timer is cancelled first, so at most one is pending per controller. The timer
     * carries its own copy of requestType, which selects the failure it reports.
     */
    private fun scheduleBailOut() {
        cancelBailOut()
        bailOutTimer = BailOutTimer(this, requestType)
        // With BAIL_OUT_SECONDS at 5, TimeUnit.SECONDS.toMillis(5) gives a delay of 5000 ms.
        bailOutHandler?.postDelayed(bailOutTimer!!, TimeUnit.SECONDS.toMillis(java.lang.Long.valueOf(BAIL_OUT_SECONDS.toLong())))
    }

    private fun cancelBailOut() {
        bailOutTimer?.let {
            bailOutHandler?.removeCallbacks(it)
            bailOutTimer = null
        }
    }

    // Callbacks
    override fun onActivityResult(activity: BaseActivity, requestCode: Int, result: Int, data: Intent?) {
        // Only the saving and retrieving codes are acted on; other codes pass through with no
        // effect. For a save, RESULT_OK counts as success and any other result as a refusal. For a
        // retrieval, RESULT_OK reads the chosen credential from the Credential.EXTRA_KEY extra,
        // and RESULT_CANCELED splits on whether data came back. Any other result code is reported
        // as USER_DECLINED.
        when (requestCode) {

            GOOGLE_SMART_LOCK_REQUEST_CODE_SAVING_CREDENTIAL -> if (result == Activity.RESULT_OK) {
                if (logger != null) {
                    logger.logEvent(EventData(280, 8).also { it.setUserId(userId) }.values)
                }
                handleSaveSuccess()
            } else {
                if (logger != null) {
                    logger.logEvent(EventData(281, 9).also { it.setUserId(userId) }.values)
                }
                handleSaveFailure("User said NO to saving credentials.")
            }

            GOOGLE_SMART_LOCK_REQUEST_CODE_RETRIEVING_CREDENTIAL -> if (result == Activity.RESULT_OK) {
                if (logger != null) {
                    logger.logEvent(EventData(282, 8).values)
                }
                val cred = data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                handleRetrieveSuccess(cred)
            } else if (result == Activity.RESULT_CANCELED) {
                if (data != null) {
                    // Cancelled with result data: treated as a retrieval error
                    handleRetrieveFailure("Error when trying to retrieve credentials", GoogleSmartLockRetrieveCredentialFailureReason.ERROR_RETRIEVING)
                } else {
                    // System dismissed dialog before it got a chance to accept any user input
                    handleRetrieveFailure("System (Google) dismissed dialog before any user input received", GoogleSmartLockRetrieveCredentialFailureReason.SYSTEM_CANCELLED)
                }
            } else {
                if (logger != null) {
                    logger.logEvent(EventData(283, 9).values)
                }
                handleRetrieveFailure("User said NO to using retrieved credentials.", GoogleSmartLockRetrieveCredentialFailureReason.USER_DECLINED)
            }
        }
    }

    override fun onConnected(bundle: Bundle?) {
        // Each branch clears requestType and cancels the timeout before starting the work, so the
        // timer cannot fire while the API call is in flight.
        when (requestType) {
            GOOGLE_SMART_LOCK_REQUEST_CODE_SAVING_CREDENTIAL -> {
                requestType = 0
                cancelBailOut()
                performSave()
            }
            GOOGLE_SMART_LOCK_REQUEST_CODE_RETRIEVING_CREDENTIAL -> {
                requestType = 0
                cancelBailOut()
                performRetrieve()
            }
            GOOGLE_SMART_LOCK_REQUEST_CODE_DELETING_CREDENTIAL -> {
                requestType = 0
                cancelBailOut()
                performDelete()
            }
            GOOGLE_SMART_LOCK_REQUEST_CODE_DISABLE_AUTO_SIGN_IN -> {
                requestType = 0
                cancelBailOut()
                disableAutoSignIn(true)
            }
            GOOGLE_SMART_LOCK_REQUEST_CODE_CHECKING_CREDENTIAL -> {
                requestType = 0
                cancelBailOut()
                performCheck()
            }
            else -> {
                // Reached when the client connects with no pending request, for example when the
                // same client reconnects after requestType was reset. It tears down without
                // posting an event.
                requestType = 0
                LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock connect succeeded but no request type available")
                finish(null, null)
            }
        }
    }

    override fun onConnectionSuspended(cause: Int) {}
    /**
     * A failed connection is not handled here. The bail-out timer stays posted and reports the
     * request's failure after BAIL_OUT_SECONDS.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * Holds the controller weakly, so a pending post does not keep it alive; if the controller is
     * gone, run does nothing. Each request code maps to its failure handler. For example,
     * startRetrieveCredential stores 9001, and 5000 ms without onConnected posts
     * RETRIEVE_FAILURE_EVENT with CONNECTION_TIMED_OUT.
     */
    class BailOutTimer constructor(controller: GoogleSmartLockController, var requestType: Int) : Runnable {
        var controllerRef: WeakReference<GoogleSmartLockController> = WeakReference<GoogleSmartLockController>(controller)

        override fun run() {
            controllerRef.get()?.let { controller ->
                when (requestType) {
                    GOOGLE_SMART_LOCK_REQUEST_CODE_SAVING_CREDENTIAL -> controller.handleSaveFailure("Bail out timer triggered")
                    GOOGLE_SMART_LOCK_REQUEST_CODE_RETRIEVING_CREDENTIAL -> controller.handleRetrieveFailure("Bail out timer triggered", GoogleSmartLockRetrieveCredentialFailureReason.CONNECTION_TIMED_OUT)
                    GOOGLE_SMART_LOCK_REQUEST_CODE_DELETING_CREDENTIAL -> controller.handleDeleteFailure("Bail out timer triggered")
                    GOOGLE_SMART_LOCK_REQUEST_CODE_DISABLE_AUTO_SIGN_IN -> controller.handleDisableFailure("Bail out timer triggered")
                    GOOGLE_SMART_LOCK_REQUEST_CODE_CHECKING_CREDENTIAL -> controller.handleCheckFailure("Bail out timer triggered")
                    else -> {
                        LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value, "Google Smart Lock connect failed but no request type available")
                        controller.finish(null, null)
                    }
                }
            }
        }
    }

    /**
     * Placed under RETRIEVED_CREDENTIAL_KEY with RETRIEVE_FAILURE_EVENT. CONNECTION_TIMED_OUT
     * comes from the timer. NO_CREDENTIAL comes from a failed request, a resolution that cannot
     * start or a missing activity. ERROR_RETRIEVING and SYSTEM_CANCELLED come from a cancelled
     * chooser with and without data. USER_DECLINED comes from any other non-OK result.
     */
    enum class GoogleSmartLockRetrieveCredentialFailureReason {
        CONNECTION_TIMED_OUT,
        NO_CREDENTIAL,
        ERROR_RETRIEVING,
        USER_DECLINED,
        SYSTEM_CANCELLED
    }

    companion object {
        /**
         * Seconds a connection may take before BailOutTimer fails the request.
         */
        private const val BAIL_OUT_SECONDS = 5
        /**
         * Shared by all instances and overwritten by each constructor; each instance posts through
         * its own bailOutHandler copy instead.
         */
        private var handler: Handler? = null

        // Request codes, also used as the pending request type
        private const val GOOGLE_SMART_LOCK_REQUEST_CODE_SAVING_CREDENTIAL = 9000
        /**
         * The values must stay distinct, because onConnected, onActivityResult and BailOutTimer
         * match on them. The saving and retrieving codes are also passed to
         * startResolutionForResult.
         */
        private const val GOOGLE_SMART_LOCK_REQUEST_CODE_RETRIEVING_CREDENTIAL = 9001
        private const val GOOGLE_SMART_LOCK_REQUEST_CODE_DELETING_CREDENTIAL = 9002
        private const val GOOGLE_SMART_LOCK_REQUEST_CODE_DISABLE_AUTO_SIGN_IN = 9003
        private const val GOOGLE_SMART_LOCK_REQUEST_CODE_CHECKING_CREDENTIAL = 9004

        /**
         * Event names posted by finish through NotificationCenter, public so listeners can
         * subscribe to them.
         */
        const val SAVE_SUCCESS_EVENT = "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_SUCCESS"
        const val SAVE_FAILURE_EVENT = "GOOGLE_SMART_LOCK_SAVE_CREDENTIAL_FAILURE"
        const val RETRIEVE_SUCCESS_EVENT = "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_SUCCESS"
        const val RETRIEVE_FAILURE_EVENT = "GOOGLE_SMART_LOCK_RETRIEVE_CREDENTIAL_FAILURE"
        /**
         * Not an event but the params key. It holds SignUpCredentials on retrieve success or a
         * failure reason on retrieve failure.
         */
        const val RETRIEVED_CREDENTIAL_KEY = "GOOGLE_SMART_LOCK_RETRIEVED_CREDENTIAL_KEY"
        const val DELETE_SUCCESS_EVENT = "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_SUCCESS"
        const val DELETE_FAILURE_EVENT = "GOOGLE_SMART_LOCK_DELETE_CREDENTIAL_FAILURE"
        const val DISABLE_AUTO_SIGN_IN_SUCCESS_EVENT = "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_SUCCESS"
        const val DISABLE_AUTO_SIGN_IN_FAILURE_EVENT = "GOOGLE_SMART_LOCK_DISABLE_AUTO_SIGN_IN_CREDENTIAL_FAILURE"
        const val CHECK_SUCCESS_EVENT = "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_SUCCESS"
        const val CHECK_FAILURE_EVENT = "GOOGLE_SMART_LOCK_CHECK_CREDENTIAL_FAILURE"
    }
}
