package account.auth

import android.content.Context
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.EventLogger
import com.melmetro.app.registration.GoogleSignInController
import com.melmetro.app.registration.RegistrationCallbacks
import java.lang.ref.WeakReference

/**
 * Google half of the auth flow: a flow is valid once the auth info holds a Google ID token; until
 * then validate() starts Google sign-in (silently when the Google email is known) and the flow
 * resumes with the token, or ends as cancelled.
 */
class GoogleAuthHelper(
    private val controller: AuthFlowController,
    private val authInfo: AuthInfo,
    private val logger: EventLogger,
    private val context: Context,
    private val googleSignInController: GoogleSignInController,
    private val activityRef: WeakReference<BaseActivity>?
) {

    /** The sign-in's callback: GoogleSignInController holds it only weakly, so the helper keeps it until the result. */
    private var signInCallback: RegistrationCallbacks? = null

    fun validate(): Boolean {
        if (authInfo.readGoogleSignInIdToken() != null) {
            return true
        }
        val activity = activityRef?.get()
        if (activity == null) {
            postCancel()
            return false
        }
        val callback = object : RegistrationCallbacks {
            override fun onCredentialsReady(idToken: String?, googleEmail: String?) {
                // GoogleSignInController hands over the ID token first and the Google email second.
                if (idToken == null) {
                    postCancel()
                    return
                }
                authInfo.setGoogleSignInIdTokenChecked(idToken)
                authInfo.setGoogleEmailIfPresent(googleEmail)
                controller.showProgress()
            }

            override fun onCancelled() {
                postCancel()
            }

            override fun onComplete() {
                postCancel()
            }
        }
        signInCallback = callback
        val googleEmail = authInfo.readGoogleEmail()
        if (googleEmail != null) {
            googleSignInController.signInWithEmail(activity, callback, false, googleEmail)
        } else {
            googleSignInController.signIn(activity, callback, false)
        }
        return false
    }

    private fun postCancel() {
        val info = HashMap<String, Any?>()
        info[AuthFlowController.ACTION_KEY] = controller.action
        controller.postEvent(AuthFlowController.CANCEL_EVENT, info)
    }
}
