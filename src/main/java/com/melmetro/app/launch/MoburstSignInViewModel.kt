package com.melmetro.app.launch

import analytics.EventData
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import account.auth.AuthFlowController
import com.melmetro.app.account.CredentialStorageController
import com.melmetro.app.account.SignUpCredentials
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.activities.BaseActivity
import com.melmetro.app.application.SKApp
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.util.ConnectionHelper
import com.melmetro.app.validators.EmailValidator
import com.melmetro.network.DeviceInfo2
import dagger.hilt.android.lifecycle.HiltViewModel
import account.auth.AuthInfo
import java.lang.ref.WeakReference
import javax.inject.Inject

/**
 * State of the sign-in screen: the e-mail and password typed, whether they may be submitted, the
 * password's visibility, and the sign-in flows (e-mail, Google, Facebook, a saved credential, an
 * auth code) started through the app's authentication flow controller. What the screen must do
 * next is posted as one-shot events.
 */
@HiltViewModel
class MoburstSignInViewModel @Inject constructor(
    application: Application,
    private val deviceInfo: DeviceInfo2,
) : AndroidViewModel(application) {

    companion object {
        const val MIN_PASSWORD_LENGTH = 6
    }

    enum class PasswordVisibility {
        Visible,
        Hidden
    }

    val email = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    val canSubmit = MediatorLiveData<Boolean>()
    val passwordVisibility = MutableLiveData(PasswordVisibility.Hidden)

    private val nextStepEvents = SingleLiveEvent<Unit>()
    val nextStepEvent: LiveData<Unit> = nextStepEvents

    private val emailErrorEvents = SingleLiveEvent<Unit>()
    val emailErrorEvent: LiveData<Unit> = emailErrorEvents

    private val facebookLoginEvents = SingleLiveEvent<Unit>()
    val facebookLoginEvent: LiveData<Unit> = facebookLoginEvents

    private val credentialErrorEvents = SingleLiveEvent<Unit>()
    val credentialErrorEvent: LiveData<Unit> = credentialErrorEvents

    private val noConnectionEvents = SingleLiveEvent<Unit>()
    val noConnectionEvent: LiveData<Unit> = noConnectionEvents

    private val authCodeMissingEvents = SingleLiveEvent<Unit>()
    val authCodeMissingEvent: LiveData<Unit> = authCodeMissingEvents

    private var eventLogger: ScreenLogger? = null
    private var activityRef: WeakReference<BaseActivity>? = null

    /** The medium of the sign-in waiting on the saved-credential lookup, resumed by resumeLogin. */
    private var pendingMedium: AuthMedium? = null

    private val authFlowController: AuthFlowController?
        get() = (getApplication<Application>() as SKApp).screenGlobals?.authFlowController

    init {
        canSubmit.addSource(email) { canSubmit.setValue(isFormValid()) }
        canSubmit.addSource(password) { canSubmit.setValue(isFormValid()) }
    }

    fun setActivity(activity: BaseActivity) {
        activityRef = WeakReference(activity)
        authFlowController?.setActivityRef(activityRef)
    }

    fun setEventLogger(logger: ScreenLogger?) {
        eventLogger = logger
    }

    /** A non-empty e-mail that is not an e-mail address; an empty field shows no error. */
    fun isEmailInvalid(): Boolean = email.value.let { it != null && it.isNotEmpty() && !EmailValidator.isValid(it) }

    /** A password typed but shorter than six characters; an empty field shows no error. */
    fun isPasswordTooShort(): Boolean = password.value.let { it != null && it.isNotEmpty() && it.length < MIN_PASSWORD_LENGTH }

    fun isFormValid(): Boolean {
        val emailValue = email.value
        val passwordValue = password.value
        return emailValue != null && EmailValidator.isValid(emailValue) &&
            passwordValue != null && passwordValue.length >= MIN_PASSWORD_LENGTH
    }

    fun togglePasswordVisibility() {
        passwordVisibility.value = if (passwordVisibility.value == PasswordVisibility.Visible) {
            PasswordVisibility.Hidden
        } else {
            PasswordVisibility.Visible
        }
    }

    /** The forgotten-password link: the screen goes on to the e-mail step. */
    fun requestNextStep() {
        nextStepEvents.clearValue()
    }

    /** The sign-up link: the screen goes to the get-started (registration) screen. */
    fun getEmptyAuthCodeEvent() {
        emailErrorEvents.clearValue()
    }

    fun signInWithEmail() {
        if (!isFormValid()) {
            return
        }
        startLogin(AuthMedium.EMAIL, AuthInfo(email = email.value, password = password.value), 3)
    }

    fun signInWithGoogle() {
        startLogin(AuthMedium.GOOGLE, null, 2)
    }

    /** A saved credential is looked up first; the screen listens for its result. */
    fun signInWithFacebook() {
        if (!isOnline()) {
            noConnectionEvents.clearValue()
            return
        }
        pendingMedium = AuthMedium.FACEBOOK
        facebookLoginEvents.clearValue()
        val activity = activityRef?.get()
        val credentials = (getApplication<Application>() as SKApp).screenGlobals?.credentialStorageController
        if (activity != null && credentials != null) {
            credentials.retrieveCredential(activity)
        } else {
            resumeLogin()
        }
    }

    fun signInWithSavedCredential(credential: SignUpCredentials) {
        pendingMedium = null
        val medium = credential.authMedium ?: AuthMedium.EMAIL
        startLogin(medium, AuthInfo(name = credential.displayName, email = credential.email, password = credential.password), 1)
    }

    fun onCredentialRetrieveFailed(reason: CredentialStorageController.CredentialRetrieveFailureReason) {
        if (reason == CredentialStorageController.CredentialRetrieveFailureReason.ERROR_RETRIEVING) {
            credentialErrorEvents.clearValue()
        } else {
            resumeLogin()
        }
    }

    /** Goes on with the sign-in that waited for the saved-credential lookup. */
    fun resumeLogin() {
        val medium = pendingMedium ?: return
        pendingMedium = null
        startLogin(medium, null, 1)
    }

    fun signInWithAuthCode(authCode: String) {
        if (authCode.isBlank()) {
            authCodeMissingEvents.clearValue()
            return
        }
        startLogin(AuthMedium.AUTH_CODE, AuthInfo(authCode = authCode), 4)
    }

    private fun startLogin(medium: AuthMedium, authInfo: AuthInfo?, loginType: Int) {
        if (!isOnline()) {
            noConnectionEvents.clearValue()
            return
        }
        authFlowController?.startAuthWithInfo(AuthAction.LOGIN, medium, authInfo)
        eventLogger?.let {
            val eventData = EventData(314, 4)
            eventData.setLoginOrRegisterType(loginType)
            it.logRecord(eventData)
        }
    }

    private fun isOnline(): Boolean = ConnectionHelper.isOnline(getApplication<Application>())
}
