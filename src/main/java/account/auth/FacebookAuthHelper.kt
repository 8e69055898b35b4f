package account.auth

import android.content.Context
import com.melmetro.app.account.UserAccountDataSource
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.EventLogger
import com.melmetro.app.application.dialog.DialogsManager
import com.melmetro.app.controllers.FBConnectController
import com.melmetro.app.controllers.ScreenActionListener
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import java.lang.ref.WeakReference

/**
 * Facebook half of the auth flow: a flow is valid once the auth info holds a Facebook access
 * token; until then validate() starts the Facebook login and the flow resumes with the token, or
 * ends as cancelled. connect() links the token to the signed-in account.
 */
class FacebookAuthHelper(
    private val controller: AuthFlowController,
    private val userAccountDataSource: UserAccountDataSource,
    private val notificationCenter: NotificationCenter,
    private val authInfo: AuthInfo,
    private val logger: EventLogger,
    private val context: Context,
    private val dialogsManager: DialogsManager,
    private val activityRef: WeakReference<BaseActivity>?,
    private val fbConnectController: FBConnectController
) : INotificationObserver {

    /** The login's listener: FBConnectController holds it only weakly, so the helper keeps it until the result. */
    private var loginListener: ScreenActionListener? = null

    fun validate(): Boolean {
        if (authInfo.readFacebookAccessToken() != null) {
            return true
        }
        val activity = activityRef?.get()
        if (activity == null) {
            postCancel()
            return false
        }
        val listener = object : ScreenActionListener {
            override fun onSelected(item: String) {
                authInfo.setFacebookAccessTokenChecked(item)
                controller.showProgress()
            }

            override fun onCancel() {
                postCancel()
            }

            override fun onDismiss() {
                postCancel()
            }
        }
        loginListener = listener
        fbConnectController.startLogin(activity, listener)
        return false
    }

    fun connect() {
        notificationCenter.addSyncObserver(this, UserAccountDataSource.facebookConnectSuccessEvent)
        notificationCenter.addSyncObserver(this, UserAccountDataSource.facebookConnectFailureEvent)
        userAccountDataSource.connectFacebook(authInfo.readFacebookAccessToken())
    }

    override fun onNotification(notificationName: String?, arguments: HashMap<String, Any>?) {
        notificationCenter.removeObserverForEvent(this, UserAccountDataSource.facebookConnectSuccessEvent)
        notificationCenter.removeObserverForEvent(this, UserAccountDataSource.facebookConnectFailureEvent)
        val args = arguments?.let { HashMap<String, Any?>(it) }
        // A parsed response counts as connected only with status 0.
        if (notificationName == UserAccountDataSource.facebookConnectSuccessEvent && args?.get(UserAccountDataSource.statusKey) == 0) {
            val info = HashMap<String, Any?>()
            info[AuthFlowController.ACTION_KEY] = controller.action
            controller.postEvent(AuthFlowController.SUCCESS_EVENT, info)
        } else {
            controller.postFailure(args)
        }
    }

    private fun postCancel() {
        val info = HashMap<String, Any?>()
        info[AuthFlowController.ACTION_KEY] = controller.action
        controller.postEvent(AuthFlowController.CANCEL_EVENT, info)
    }
}
