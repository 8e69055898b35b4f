package com.melmetro.app.registration

import analytics.EventData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import account.auth.AuthFlowController
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.activities.LoginRegistrationActivity
import com.melmetro.app.application.ScreenGlobals
import com.melmetro.app.launch.FirstUseControllerV2
import com.melmetro.app.screens.AppScreen
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.SKAssertion
import com.melmetro.app.util.StringUtils
import com.melmetro.app.widget.AuthV3ErrorBox

/**
 * Abstract base class for authentication screens.
 */
abstract class AuthScreen : AppScreen(), INotificationObserver {
    @JvmField
    var flowId: String? = null

    @JvmField
    var authFlowController: AuthFlowController? = null

    lateinit var firstUseController: FirstUseControllerV2

    @JvmField
    var notificationCenter: NotificationCenter? = null

    @JvmField
    var errorBox: AuthV3ErrorBox? = null
    lateinit var userAccountDataSource: UserAccountDataSource

    /**
     * The pending authentication arguments.
     */
    private var pendingArgs: HashMap<String, Any>? = null

    /**
     * The parameters the screen was initialised with during first use.
     */
    private var initParams: MutableMap<String?, String?>? = null

    /**
     * True if the fragment is waiting to handle a successful authentication as soon as it becomes active.
     */
    private var pendingSuccess = false

    /**
     * True if the fragment is waiting to handle a failed authentication as soon as it becomes active.
     */
    private var pendingFailure = false

    /**
     * Registration is required only when the sign-in screens were opened from the splash screen
     * at start; from anywhere else the user may back out of it.
     */
    fun isRegistrationOptional(): Boolean =
        (getActivity() as? LoginRegistrationActivity)?.fromSplash != true

    /**
     * AuthAction.LOGIN finishes the activity with success. Any other action finishes it with
     * decline.
     */
    private fun handleAuthSuccess(args: HashMap<String, Any>?) {

        // The user has provided valid login/register credentials

        // Get the login registration activity
        val loginActivity = getActivity() as LoginRegistrationActivity?
        val authenticatorActionKey =
            args?.get("AUTHENTICATOR_ACTION_KEY") as AuthAction?
        if (authenticatorActionKey == null) {
            SKAssertion.fail("Authentication info missing")
            loginActivity?.finish()
        }
        if (authenticatorActionKey === AuthAction.LOGIN) {
            loginActivity?.finishWithSuccess()
        } else {
            loginActivity?.finishWithDecline()
        }
    }

    /**
     * Subclasses must call this to register for the three auth notifications. It returns null, so
     * the subclass supplies the view.
     */
    @CallSuper
    override fun createScreen(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Listen to auth notifications
        notificationCenter?.addSyncObserver(this, "AUTHENTICATOR_SUCCESS")
        notificationCenter?.addSyncObserver(this, "AUTHENTICATOR_FAILURE")
        notificationCenter?.addSyncObserver(this, "AUTHENTICATOR_CANCEL")
        return null
    }

    /**
     * An inactive screen drops every event. An active screen with no resumed activity keeps one
     * pending result. A later event replaces pendingArgs, so only the newest args survive.
     */
    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        if (!isActiveScreen()) {
            // Ignore notifications while the screen is not active
            return
        }

        // Handle the result now if possible, otherwise keep it until the screen resumes
        when (event) {
            "AUTHENTICATOR_SUCCESS" -> if (getScreenGlobals().appActivityManager.getForegroundActivity() != null) {
                handleAuthSuccess(args)
            } else {
                pendingArgs = args
                pendingSuccess = true
            }

            "AUTHENTICATOR_FAILURE" -> if (getScreenGlobals().appActivityManager.getForegroundActivity() != null) {
                handleAuthFailure(args)
            } else {
                pendingArgs = args
                pendingFailure = true
            }

            "AUTHENTICATOR_CANCEL" -> handleAuthCancel(args)
        }
    }

    /**
     * Used to handle when an auth action is cancelled. There is nothing to do.
     *
     * @param args
     */
    private fun handleAuthCancel(args: HashMap<String, Any>?) {
    }

    override fun init(
        screenGlobals: ScreenGlobals,
        params: MutableMap<String?, String?>?,
    ) {
        authFlowController = screenGlobals.authFlowController
        notificationCenter = screenGlobals.notificationCenter
        firstUseController = screenGlobals.firstUseControllerV2
        userAccountDataSource = screenGlobals.userAccountDataSource
        SKAssertion.assertTrue(
            !userAccountDataSource.isLoggedInCheck(),
            "This screen should never be displayed to a registered user.",
        )
        // Init params are stored only during first use. populateLogRecord reads flow_id from them
        // only under the same condition.
        if (firstUseController.firstUseInProgress) {
            initParams = params
        }
        // The later hooks of the init chain (onScreenInit and the like) run for the subclasses.
        super.init(screenGlobals, params)
    }

    /**
     * Removes every registration added in onCreateScreenView, so a destroyed screen receives no
     * more auth events.
     */
    @CallSuper
    override fun onDestroy() {
        notificationCenter?.removeObserver(this)
        super.onDestroy()
    }

    /**
     * Subclasses may override this. The default passes the message to the error box, and the
     * message may be null.
     */
    open fun handleAuthFailure(args: HashMap<String, Any>?) {
        val errorString = args?.get("AUTHENTICATOR_ERROR_MESSAGE_KEY") as String?
        errorBox?.setError(errorString)
    }

    /**
     * Success is checked first, so if both flags are set, only the success is handled. The pending
     * state is cleared before the handler runs, so each result is handled once.
     */
    override fun onResume() {
        super.onResume()
        if (pendingSuccess && pendingArgs != null) {
            val args: HashMap<String, Any>? = pendingArgs
            pendingArgs = null
            pendingSuccess = false
            handleAuthSuccess(args)
        } else if (pendingFailure && pendingArgs != null) {
            val args: HashMap<String, Any>? = pendingArgs
            pendingArgs = null
            pendingFailure = false
            handleAuthFailure(args)
        }
    }

    override fun addLogFields(clientLogRecordToUpdate: EventData) {
        super.addLogFields(clientLogRecordToUpdate)

        // flowId is copied into the record only during first use and only when it is non-empty.
        if (firstUseController.firstUseInProgress) {
            val initializationEventData = initParams
            flowId = initializationEventData?.get("flow_id")
            if (!StringUtils.isEmpty(flowId)) {
                clientLogRecordToUpdate.flowId = flowId
            }
        }
    }
}
