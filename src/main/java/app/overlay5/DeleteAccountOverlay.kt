/*
 * Shows a confirmation overlay for deleting the user's account and, when Yes is tapped, sends a
 * delete request carrying the password, Facebook token and Google token that came in the overlay
 * spec. initialize takes the app services from ScreenGlobals and copies the three secrets from the
 * spec, and createView wires the buttons. When a reply comes, onResponse accepts it only if it
 * belongs to the stored request. On status 0 it starts removal of the stored sign-in credential
 * and waits for a credential-delete notification before finishAccountDeletion resets the user,
 * finishes the activity and dismisses; if no removal was started it finishes at once. Any other
 * status sends the server message back through the spec and dismisses, and a failed call shows an
 * error dialog.
 */
package app.overlay5

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.melmetro.app.R
import com.melmetro.app.account.CredentialStorageController
import com.melmetro.app.account.SignUpCredentials
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.OverlaySpec
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountRequest
import com.melmetro.app.fetchers.api.skapi.UserDeleteAccountResponse
import com.melmetro.app.logging.UserEventImageView
import com.melmetro.app.registration.GoogleSignInController
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.NullUtils
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.widget.SKButton
import com.melmetro.logging.Area
import com.melmetro.logging.LoggerManager
import app.api.FetchResultListener
import app.overlay6.AbstractOverlay
import network.ApiResponse2
import java.util.HashMap

/**
 * Listens three ways: to clicks on its buttons, to credential-delete notifications, and to the
 * result of the delete call.
 */
class DeleteAccountOverlay : AbstractOverlay(), INotificationObserver, FetchResultListener {

    private lateinit var closeButton: UserEventImageView
    private lateinit var yesButton: SKButton
    private lateinit var noButton: SKButton

    private var mainView: ViewGroup? = null
    private var screenGlobals: ScreenGlobals? = null
    /**
     * Used only in onResponse, to reset local user flags once the server has deleted the account.
     */
    private var accountFlow: AppPreferences? = null
    private var dialogManager: DialogsManager? = null
    private var userAccountDataSource: UserAccountDataSource? = null
    private var googleSignInController: GoogleSignInController? = null
    private var credentialStorage: CredentialStorageController? = null
    private var notificationCenter: NotificationCenter? = null

    /**
     * The last request sent. onResponse drops replies for any other object, and deleteCredential
     * reads its fields to choose the credential kind. It is nulled on errors, in
     * finishAccountDeletion and each time the overlay is shown.
     */
    private var deleteAccountRequest: UserDeleteAccountRequest? = null
    /**
     * Set after any handled click, including No and Close, so every later click is ignored until a
     * response or showing the overlay again clears it.
     */
    private var requestInFlight: Boolean = false
    /**
     * These three come from the spec in initialize and are copied unchanged into each new request.
     */
    private var password: String? = null
    private var facebookAccessToken: String? = null
    private var googleIdToken: String? = null

    /**
     * createView attaches this listener to all three buttons.
     */
    var onClickListener: View.OnClickListener = View.OnClickListener { view -> onButtonClick(view) }

    /**
     * Valid only after createView has set mainView; before that the !! throws.
     */
    override fun buildView(): View = mainView!!

    override fun initialize(screenGlobals: ScreenGlobals, spec: OverlaySpec) {
        super.initialize(screenGlobals, spec)
        this.screenGlobals = screenGlobals
        accountFlow = screenGlobals.preferences
        dialogManager = screenGlobals.dialogsManager
        userAccountDataSource = screenGlobals.userAccountDataSource
        googleSignInController = screenGlobals.googleSignInController
        credentialStorage = screenGlobals.credentialStorageController
        notificationCenter = screenGlobals.notificationCenter

        // If the spec is null, all three secrets stay null.
        if (!NullUtils.isNull(spec)) {
            password = spec.password
            facebookAccessToken = spec.facebookAccessToken
            googleIdToken = spec.googleIdToken
        }
    }

    private fun onButtonClick(view: View?) {
        if (requestInFlight) {
            return
        }
        when (view) {
            yesButton -> {
                // Each Yes tap builds a new request object and stores it, so that onResponse can
                // match the reply to it by identity.
                val req = UserDeleteAccountRequest().also {
                    deleteAccountRequest = it
                    it.password = password
                    it.facebookAccessToken = facebookAccessToken
                    it.googleIdToken = googleIdToken
                }
                SKAPIRetrofit.userDeleteAccount(req, this)
            }
            // No and Close only dismiss and send nothing, but the line below still sets the flag.
            noButton -> dismiss()
            closeButton -> dismiss()
        }
        requestInFlight = true
    }

    override fun onOverlayShown(context: Context?, result: OverlaySpec?) {
        // Cancels calls tied to the previous request and forgets it. Any reply that still arrives
        // fails the identity check in onResponse.
        deleteAccountRequest?.let { RetrofitUtils.cancelCallsFor(it) }
        deleteAccountRequest = null
        requestInFlight = false
        super.onOverlayShown(context, result)
    }

    override fun onResponse(req: IAPIObject?, apiResponse: ApiResponse2?) {
        // This is a reference check, so replies for earlier requests are ignored, and so is every
        // reply while the field is null.
        if (req !== deleteAccountRequest) return

        // Clearing the flag lets the buttons respond again.
        if (requestInFlight) {
            requestInFlight = false
        }

        // The !! throws if the response is null.
        if (apiResponse!!.success) {
            val resp = apiResponse.data as UserDeleteAccountResponse
            if (0 == resp.status) {
                // A true result means finishAccountDeletion runs later from onNotification. The
                // preference resets below run right away in either case.
                if (!deleteCredential()) {
                    // If we didn't attempt to remove the credential let's move on with resetting the state of the app.
                    finishAccountDeletion()
                }
                // save some state since we know we have deleted on the server
                if (!NullUtils.isNull(accountFlow)) {
                    accountFlow?.clearFtueNewAccount()
                    accountFlow?.resetFirstUseFlags()
                    accountFlow?.resetUserData()
                    accountFlow?.resetGeneralTimestamp()
                    accountFlow?.setNumberOfInvitedFriends(0)
                }
            } else {
                // This branch covers any non-zero status, including 1.
                if (deleteAccountRequest?.googleIdToken != null) {
                    if (1 == resp.status) {
                        // A Google-token request that failed with status 1 signs the user out of Google.
                        googleSignInController?.signOut(activity)
                    }
                }

                // With the request cleared, any further reply for it is ignored.
                deleteAccountRequest = null
                // Pass the server's error message on through the spec
                spec?.message = resp.errorMsg
                dismiss()
            }
        } else {
            // On a failed call the overlay stays open with the request cleared; because
            // requestInFlight was reset above, Yes can be tapped again.
            dialogManager?.showError(apiResponse)
            deleteAccountRequest = null
        }
    }

    override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {
    }

    /**
     * Returns false with no side effects when the activity is gone or the request holds none of
     * the three secrets. Otherwise it subscribes to both credential-delete events, asks credential
     * storage to remove the matching credential and returns true, so the caller waits for the
     * notification.
     */
    fun deleteCredential(): Boolean {
        val activity = activity ?: run {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value,
                    "Tried to delete credential with null activity reference. Return early as no action to take here.")
            return false
        }

        // Build the stored credential that matches the account's sign-in method
        val currentSkcDisplayName = screenGlobals?.userAccount?.getDisplayName()
        var currentSkCredential: SignUpCredentials? = null

        // The first matching secret decides the kind: password, then Facebook token, then Google
        // token. For example, a request with both a password and a Google token builds an email
        // credential. Email and Google credentials need both a display name and an email; Facebook
        // needs only the display name.
        when {
            deleteAccountRequest?.password != null -> {
                currentSkcDisplayName?.let {
                    screenGlobals?.userAccount?.getEmail()?.let {
                        currentSkCredential = SignUpCredentials.forEmail(
                                currentSkcDisplayName,
                                screenGlobals?.userAccount?.getEmail(),
                                deleteAccountRequest?.password)
                    }
                }
            }
            deleteAccountRequest?.facebookAccessToken != null -> {
                currentSkcDisplayName?.let {
                    currentSkCredential = SignUpCredentials.forFacebook(currentSkcDisplayName)
                }
            }
            deleteAccountRequest?.googleIdToken != null -> {
                currentSkcDisplayName?.let {
                    screenGlobals?.userAccount?.getEmail()?.let {
                        currentSkCredential = SignUpCredentials.forGoogle(
                                currentSkcDisplayName,
                                screenGlobals?.userAccount?.getEmail())
                    }
                }
            }
            else -> {
                LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value,
                        "Tried to delete credential with invalid deleteRequest. Return early as no action to take here.")
                return false
            }
        }

        if (currentSkCredential == null) {
            LoggerManager.getInstance().helper.log(Area.USER_ACCOUNT.value or Area.CRASHLYTICS.value,
                    "Tried to delete credential with null skCredential. Return early as no action to take here.")
        }

        // Observers are added before the delete call. onNotification removes both as soon as
        // either event arrives.
        notificationCenter?.addObserver(this, "CREDENTIAL_DELETE_SUCCESS", false)
        notificationCenter?.addObserver(this, "CREDENTIAL_DELETE_FAILURE", false)
        credentialStorage?.deleteCredential(activity, currentSkCredential)
        return true
    }

    /**
     * Sets the pending reason, resets the deleted user's session, finishes the activity, dismisses the overlay and
     * clears the request.
     */
    fun finishAccountDeletion() {
        // The same code, 8, is stored as the pending reason and passed to the reset.
        userAccountDataSource?.pendingReason = 8
        // reset the current user as logged out for a deleted account
        userAccountDataSource?.resetCurrentUserWithReason(8)
        // If the activity is already gone, the finish is skipped, but dismiss and the clearing
        // below still run.
        activity?.finish()
        dismiss()
        // end the request sending
        deleteAccountRequest = null
    }

    /**
     * Success and failure both lead to finishAccountDeletion, so the account flow ends whether or
     * not the local credential was removed.
     */
    override fun onNotification(event: String?, arguments: HashMap<String, Any>?) {
        if (event == "CREDENTIAL_DELETE_SUCCESS" || event == "CREDENTIAL_DELETE_FAILURE") {
            notificationCenter?.removeObserverForEvent(this, "CREDENTIAL_DELETE_SUCCESS")
            notificationCenter?.removeObserverForEvent(this, "CREDENTIAL_DELETE_FAILURE")
            finishAccountDeletion()
        }
    }
    /**
     * Fills the lateinit button fields that onButtonClick compares against; buildView depends on
     * mainView being set here.
     */
    override fun createView(context: Context): View {
        mainView = super.createView(context) as ViewGroup
        closeButton = mainView!!.findViewById(R.id.close_button) as UserEventImageView
        closeButton.setOnClickListener(onClickListener)
        yesButton = mainView!!.findViewById(R.id.yes_button) as SKButton
        yesButton.setOnClickListener(onClickListener)
        noButton = mainView!!.findViewById(R.id.no_button) as SKButton
        noButton.setOnClickListener(onClickListener)
        return mainView!!
    }

    override fun getLayoutResId(): Int {
        return R.layout.delete_account_overlay
    }
}
