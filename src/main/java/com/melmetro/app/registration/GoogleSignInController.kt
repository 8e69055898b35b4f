package com.melmetro.app.registration

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.widget.Toast
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.OptionalPendingResult
import com.melmetro.app.R
import com.melmetro.app.activities.ActivityResultListener
import com.melmetro.app.activities.BaseActivity
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import java.lang.ref.WeakReference

/**
 * Google Sign-In controller handles Google credentials authentication.
 */
class GoogleSignInController(context: Context?) : ActivityResultListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private var googleApiClient: GoogleApiClient? = null
    private val applicationContext: Context
    private var activityRef: WeakReference<Activity?>? = null
    private var callbackRef: WeakReference<RegistrationCallbacks?>? = null
    /**
     * Set once a connection failure has been handed to a resolution (or had none), so a second
     * failure in the same attempt ends it instead of starting another resolution.
     */
    private var resolvingError = false
    /**
     * Set only by signOut. onConnected sends the sign-out call only while it is set, so a later
     * reconnect does not send it again.
     */
    private var signingOut = false
    private var progressDialog: ProgressDialog? = null
    /**
     * Tells onConnected and onConnectionFailed which request to act on. 0 means none is pending,
     * and both callbacks then only log.
     */
    private var pendingRequestCode = 0
    private var showToasts = true

    private enum class GoogleSignInStatus {
        SUCCESS,
        FAILURE,
        CANCELED,
    }

    init {
        require(context != null) { "'context' cannot be null" }

        // We are storing the application context (as opposed to a specific activity context) since
        // we can start the credentials flow from several different activities. Using the application context
        // prevents scenarios where we keep a reference to a destroyed activity.
        applicationContext = context.getApplicationContext()
    }

    /**
     * Receives results for every request code sent to the BaseActivity listeners, so codes other
     * than the two handled here are only logged. A sign-in result with null data is reported
     * as a failure.
     */
    override fun onActivityResult(
        activity: BaseActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        if (requestCode == REQUEST_CODE_RESOLVE_ERROR) {
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (googleApiClient?.isConnecting() == false && googleApiClient?.isConnected() == false) {
                    // pendingRequestCode still holds the original request, so reconnecting makes
                    // onConnected start it again after the user resolved the error.
                    googleApiClient?.reconnect()
                }
            } else {
                // A declined resolution ends the attempt. notifyResult also clears resolvingError
                // and releases the activity.
                notifyResult(GoogleSignInStatus.FAILURE, null, null)
            }
        } else if (requestCode == REQUEST_CODE_SIGN_IN) {
            val result: GoogleSignInResult? =
                if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
            handleSignInResult(result)
        } else {
            LoggerManager.getInstance().getHelper().log(
                Area.CRASHLYTICS.getValue(),
                "GoogleSignIn onActivityRequest called unhandled request_code %d. No action to take here.",
                requestCode,
            )
        }
    }

    /** The activity the app shows while the account changes, kept apart from any sign-in request. */
    private var currentActivityRef: WeakReference<Activity?>? = null

    fun setActivity(activity: Activity?) {
        currentActivityRef = WeakReference(activity)
    }

    /**
     * Abandons any request in progress. Clearing both references lets the next signIn or
     * signInWithEmail pass its in-progress check.
     */
    fun reset() {

        // If we are in the middle of a Google Sign In request, cancel it
        activityRef = null
        callbackRef = null
        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }

        // Disconnect the API client
        if (googleApiClient != null) {
            googleApiClient!!.disconnect()
        }
    }

    /**
     * Entry point for manual Google sign-in.
     *
     * @param activity
     * - The pointer to the current activity
     * @param callback
     * - The receiver of the callback after the user completes the credentials selection
     * (or cancels).
     * @param shouldShowToasts
     * - Should show toasts
     */
    fun signIn(
        activity: Activity,
        callback: RegistrationCallbacks,
        shouldShowToasts: Boolean,
    ) {

        // Return early if a request is already in progress
        if (activityRef != null || callbackRef != null) {
            // A call made while a request is in progress is ignored, and the callback passed to it
            // is never called.
            return
        }

        // Weak references stop a pending request from keeping the activity or callback alive. If
        // either has been collected, the result is not delivered.
        activityRef = WeakReference(activity)
        callbackRef = WeakReference(callback)

        showToasts = shouldShowToasts

        // Close any existing connection. This is required so that the OnConnected callback gets
        // called (and therefore the sign-in intent is started) even if the API client was already connected.
        googleApiClient?.disconnect()

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().requestIdToken(GOOGLE_FULL_ID_TOKEN_API_KEY).build()

        // Build the API client with the sign-in options
        googleApiClient = GoogleApiClient.Builder(applicationContext)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()

        // Start the credentials request (or resolve the error)
        pendingRequestCode = REQUEST_CODE_SIGN_IN
        (activity as BaseActivity).addActivityResultListener(this)

        // The sign-in intent is started later, in onConnected, which reads pendingRequestCode.
        // That is why the code must be set before connect.
        googleApiClient!!.connect()

        // The dialog uses the activity rather than the application context because a dialog needs
        // an activity window.
        if (showToasts) {
            // Put up a circle dialog while trying to sign into google
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(applicationContext.getString(R.string.google_signing_in))
            progressDialog!!.show()
        }
    }

    /**
     * Entry point for silent sign-in.
     *
     * @param activity
     * - The pointer to the current activity
     * @param callback
     * - The receiver of the callback after the user completes the credentials selection
     * (or cancels).
     * @param shouldShowToasts
     * - Should show toasts
     */
    fun signInWithEmail(
        activity: Activity,
        callback: RegistrationCallbacks,
        shouldShowToasts: Boolean,
        googleEmail: String?,
    ) {
        // Return early if a request is already in progress
        if (this.activityRef != null || this.callbackRef != null) {
            // A call made while a request is in progress is ignored, and the callback passed to it
            // is never called.
            return
        }

        this.activityRef = WeakReference(activity)
        this.callbackRef = WeakReference(callback)

        showToasts = shouldShowToasts

        // Close any existing connection. This is required so that the OnConnected callback gets
        // called (and therefore silentSignIn) even if the API client was already connected.
        googleApiClient?.disconnect()

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail().requestIdToken(GOOGLE_FULL_ID_TOKEN_API_KEY)
            .setAccountName(if (googleEmail != null) googleEmail else "").build()

        // Build the API client with the sign-in options
        googleApiClient = GoogleApiClient.Builder(applicationContext)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()

        // Start the credentials request (or resolve the error)
        pendingRequestCode = REQUEST_CODE_SILENT_SIGN_IN
        (activity as BaseActivity).addActivityResultListener(this)
        // onConnected runs silentSignIn for this request because pendingRequestCode was set before
        // connecting.
        googleApiClient!!.connect()

        if (showToasts) {
            // Put up a circle dialog while trying to sign into google
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setMessage(applicationContext.getString(R.string.google_signing_in))
            progressDialog!!.show()
        }
    }

    /**
     * Ends the current request. After this, signIn and signInWithEmail accept a new request, and
     * any result still arriving finds no callback.
     */
    private fun releaseActivity() {
        // Drop the callback first so we don't continue to do asynchronous work if there is
        // no callback.
        callbackRef = null

        // Stop listening for activity results and disconnect the API client
        activityRef?.get()?.let {
            (it as BaseActivity).removeActivityResultListener(this)
        }
        activityRef = null
        googleApiClient?.disconnect()
    }

    private fun handleSignInResult(result: GoogleSignInResult?) {
        // A status code of 0 is accepted even when isSuccess is false. A success that carries no
        // account is reported as a failure.
        if (result != null && (result.isSuccess() || result.getStatus().statusCode == 0)) {
            val account: GoogleSignInAccount? = result.getSignInAccount()
            if (account != null) {
                val idToken = account.idToken
                val googleEmail = account.email

                // The toast needs a live activity. If it has been collected, the toast is skipped
                // but the result is still delivered.
                if (activityRef != null && showToasts) {
                    val activity = activityRef!!.get()
                    if (activity != null) {
                        Toast.makeText(
                            activity, activity.getString(
                                R.string.google_is_connected_message, account.displayName
                            ), Toast.LENGTH_LONG,
                        ).show()
                    }
                }

                // A null idToken here makes notifyResult take its non-success branch.
                notifyResult(GoogleSignInStatus.SUCCESS, idToken, googleEmail)
            } else {
                notifyResult(GoogleSignInStatus.FAILURE, null, null)
            }
        } else if (result?.status?.statusCode == 12501) {
            // 12501 means the user canceled the sign-in
            notifyResult(GoogleSignInStatus.CANCELED, null, null)
        } else {
            notifyResult(GoogleSignInStatus.FAILURE, null, null)
        }
    }

    /**
     * Perform a Google logout.
     */
    fun signOut(activity: Activity?) {

        // Sign-out needs a BaseActivity to register for results. Without one, nothing is sent.
        if (activity == null) {
            LoggerManager.getInstance().getHelper().log(
                Area.USER_ACCOUNT.getValue() or Area.CRASHLYTICS.getValue(),
                "Tried to perform Google logout with null activity reference. Return early as Google logout failed.",
            )
            return
        }

        // Close any existing connection. This is required so that the OnConnected callback gets
        // called (and therefore GoogleSignInApi.signOut) even if the API client was already
        // connected.
        googleApiClient?.disconnect()

        // Sign-out requests no email or ID token, only the sign-in API.
        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()

        // Build the API client with the sign-in options
        googleApiClient = GoogleApiClient.Builder(applicationContext)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gso).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).build()

        // Start the sign-out request
        pendingRequestCode = REQUEST_CODE_SIGN_OUT
        (activity as BaseActivity).addActivityResultListener(this)
        // Must be set before connect so that onConnected sends the sign-out exactly once.
        signingOut = true
        googleApiClient!!.connect()
    }

    /**
     * Single exit for every sign-in outcome. It clears resolvingError for the next attempt and
     * releases the activity before calling back, so a callback that starts a new sign-in is not
     * refused by the in-progress check.
     */
    private fun notifyResult(
        status: GoogleSignInStatus,
        googleIdToken: String?,
        googleEmail: String?,
    ) {

        if (progressDialog != null) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
        resolvingError = false

        // Take the callback before releasing the activity, which clears it
        val callback = if (callbackRef != null) callbackRef!!.get() else null
        releaseActivity()
        if (callback != null) {
            // SUCCESS without a token is handled the same way as a failure.
            if (status == GoogleSignInStatus.SUCCESS && googleIdToken != null) {
                callback.onCredentialsReady(googleIdToken, googleEmail)
            } else if (status == GoogleSignInStatus.CANCELED) {
                callback.onComplete()
            } else {
                callback.onCancelled()
            }
        }
    }

    /**
     * Each branch resets pendingRequestCode to 0, so a later reconnect does not repeat a request
     * that was already sent.
     */
    override fun onConnected(connectionHint: Bundle?) {
        if (pendingRequestCode == REQUEST_CODE_SIGN_OUT) {

            pendingRequestCode = 0

            if (signingOut) {
                signingOut = false
                googleApiClient?.let { Auth.GoogleSignInApi.signOut(it) }
            }
        } else if (pendingRequestCode == REQUEST_CODE_SIGN_IN) {
            // Connection was successful, start the sign-in activity.

            pendingRequestCode = 0
            val activity: Activity? = activityRef?.get()
            if (activity == null) {
                return
            }
            googleApiClient?.let {
                activity.startActivityForResult(
                    Auth.GoogleSignInApi.getSignInIntent(it),
                    REQUEST_CODE_SIGN_IN,
                )
            }
        } else if (pendingRequestCode == REQUEST_CODE_SILENT_SIGN_IN) {
            // Connection was successful, start the
            // credentials request by calling silentSignIn.

            pendingRequestCode = 0

            googleApiClient?.let { client ->
                val pendingResult: OptionalPendingResult<GoogleSignInResult> =
                    Auth.GoogleSignInApi.silentSignIn(client)
                // The pending result may already be complete. Otherwise it arrives through the
                // result callback. Both paths end in handleSignInResult.
                if (pendingResult.isDone()) {
                    val result: GoogleSignInResult = pendingResult.get()
                    handleSignInResult(result)
                } else {
                    pendingResult.setResultCallback { result -> handleSignInResult(result) }
                }
            }
        } else {
            LoggerManager.getInstance().getHelper().log(
                Area.CRASHLYTICS.getValue(),
                "GoogleSignIn onConnected called without mCredentialsRequestType set. No action to take here.",
            )
        }
    }

    /**
     * A failed sign-out connection only clears the flag. No callback exists for sign-out.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        if (pendingRequestCode == REQUEST_CODE_SIGN_OUT) {
            if (signingOut) {
                signingOut = false
            }
        } else if (pendingRequestCode == REQUEST_CODE_SIGN_IN || pendingRequestCode == REQUEST_CODE_SILENT_SIGN_IN) {
            // Connection to google failed.
            if (!resolvingError) {
                // Only the first failure of an attempt may open a resolution. resolvingError
                // blocks another one until notifyResult clears it.
                if (connectionResult.hasResolution()) {
                    try {
                        // Let the user resolve the connection error
                        val activity: Activity? = activityRef?.get()
                        if (activity == null) {
                            notifyResult(GoogleSignInStatus.FAILURE, null, null)
                            return
                        }
                        // Set before starting the resolution so that a failure arriving while the
                        // resolution UI is open ends the attempt.
                        resolvingError = true
                        connectionResult.startResolutionForResult(activity, REQUEST_CODE_RESOLVE_ERROR)
                    } catch (e: IntentSender.SendIntentException) {
                        // There was an error with the resolution intent. Try again.
                        googleApiClient?.connect()
                    }
                } else {
                    // No resolution available
                    resolvingError = true
                    notifyResult(GoogleSignInStatus.FAILURE, null, null)
                }
            } else {
                notifyResult(GoogleSignInStatus.FAILURE, null, null)
            }
        } else {
            LoggerManager.getInstance().getHelper().log(
                Area.CRASHLYTICS.getValue(),
                "GoogleSignIn onConnectionFailed called without mCredentialsRequestType set. No action to take here.",
            )
        }
    }

    /**
     * Any suspension is reported as a failure. With no request in progress the callback is already
     * null, so only the cleanup runs.
     */
    override fun onConnectionSuspended(cause: Int) {

        // Call callback
        notifyResult(GoogleSignInStatus.FAILURE, null, null)
    }

    /**
     * Results are matched by request code alone, so these four values must stay distinct.
     */
    companion object {

        // Request codes
        private const val REQUEST_CODE_SILENT_SIGN_IN = 8001
        private const val REQUEST_CODE_SIGN_IN = 8000
        private const val REQUEST_CODE_RESOLVE_ERROR = 8003
        private const val REQUEST_CODE_SIGN_OUT = 8002

        // OAuth client id used to request the ID token
        private const val GOOGLE_FULL_ID_TOKEN_API_KEY = "<GOOGLE_CLIENT_ID>.apps.googleusercontent.com"
    }
}
