/*
 * Backs the get-started sign-up screen. It holds the email and password that the view binds, works
 * out whether the form may be submitted, and starts registration by email, Facebook or Google
 * through the app's AuthFlowController. Each sign-up path goes through guardSignUp, which drops
 * the request if the account is already registered. It then checks connectivity before starting
 * auth and logging an event. One-shot outcomes for back, offline failure and already-registered
 * use SingleLiveEvent fields. An email pre-check sends a request, and only its failure reply can
 * fill errorMessage.
 */
package com.melmetro.app.launch

import analytics.EventData
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.api.FetchResultListener
import account.auth.AuthFlowController
import account.auth.AuthInfo
import com.newrelic.agent.android.NewRelic
import com.melmetro.app.account.UserAccount
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailRequest
import com.melmetro.app.fetchers.api.skapi.ValidateSignupEmailResponse
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.util.ConnectionHelper
import com.melmetro.app.validators.EmailValidator
import com.melmetro.network.DeviceInfo2
import dagger.hilt.android.lifecycle.HiltViewModel
import network.ApiResponse2
import javax.inject.Inject

@HiltViewModel
class MoburstGetStartedViewModel @Inject constructor(
    application: Application,
    private val deviceInfo: DeviceInfo2,
) : AndroidViewModel(application) {

    companion object {
        const val EMPTY = ""
    }

    var eventLogger: ScreenLogger? = null

    val emailField = MutableLiveData<String>()
    val passwordField = MutableLiveData<String>()
    /**
     * Recomputed from isFormValid each time either field changes, so it holds no value until one
     * of the two fields is first set.
     */
    val canSubmit = MediatorLiveData<Boolean>()
    val viewState = MutableLiveData<ViewState>(ViewState.Idle)

    private val backEvents = SingleLiveEvent<Unit>()
    val backEventsView: LiveData<Unit> = backEvents

    private val errorMessage = MutableLiveData<String>()
    val errorMessageView: LiveData<String> = errorMessage

    private val signUpFailedEvents = SingleLiveEvent<Unit>()
    val signUpFailedView: SingleLiveEvent<Unit> = signUpFailedEvents

    private val alreadyRegisteredEvents = SingleLiveEvent<Unit>()
    val alreadyRegisteredView: LiveData<Unit> = alreadyRegisteredEvents

    private val authenticator: AuthFlowController
    private val userAccount: UserAccount
    var emailValidator: EmailValidator? = EmailValidator()

    init {
        // Requires the Application to be an SKApp; any other type makes this cast throw, and the
        // view model cannot be built.
        val app = application as SKApp
        authenticator = app.screenGlobals.authFlowController
        userAccount = app.screenGlobals.userAccount

        canSubmit.addSource(emailField) { canSubmit.setValue(isFormValid()) }
        canSubmit.addSource(passwordField) { canSubmit.setValue(isFormValid()) }
    }

    /**
     * Flips only between Idle and Busy; if the state is anything else, it is left unchanged.
     */
    fun toggleViewState() {
        if (viewState.value == ViewState.Idle) {
            viewState.setValue(ViewState.Busy)
        } else if (viewState.value == ViewState.Busy) {
            viewState.setValue(ViewState.Idle)
        }
    }

    /**
     * Blank or unset input sends nothing. The same request object is handed to the callback, so a
     * reply for any other request can be told apart by identity.
     */
    fun validateEmail() {
        val emailFieldValue = emailField.value
        if (emailFieldValue.isNullOrBlank()) {
            return
        }

        val validateSignupEmailRequest = ValidateSignupEmailRequest()
        validateSignupEmailRequest.email = emailField.value
        SKAPIRetrofit.validateSignupEmail(
            validateSignupEmailRequest,
            ValidateSignupCallback(validateSignupEmailRequest, this)
        )
    }

    fun onBackPressed() {
        backEvents.clearValue()
        eventLogger?.logRecord(EventData(43, 4))
    }

    /**
     * Six characters is the minimum. For "abc12" (length 5), isPasswordTooShort is true and this
     * is false. An empty or unset password makes both false, so no length error shows before
     * typing starts.
     */
    fun isPasswordLongEnough(): Boolean = passwordField.value.let { it != null && it.length >= 6 }

    fun isEmailValid(): Boolean = emailField.value.let { if (it != null && it.isNotEmpty() && EmailValidator.isValid(it)) true else false }

    fun isPasswordTooShort(): Boolean = passwordField.value.let { it != null && it.length < 6 && it.isNotEmpty() }

    /**
     * As in isEmailValid, null or empty input returns false here, so an untouched field counts as
     * neither valid nor invalid.
     */
    fun hasInvalidEmail(): Boolean = emailField.value.let { if (it != null && it.isNotEmpty() && !EmailValidator.isValid(it)) true else false }

    fun isFormValid(): Boolean = isEmailValid() && isPasswordLongEnough()

    fun performSignUpWithEmail() {
        // When offline, no auth starts, but the sign-up event is still logged. The register type
        // is 3 here, 1 for Facebook and 2 for Google.
        guardSignUp {
            if (ConnectionHelper.isOnline(getApplication<Application>())) {
                val authInfo = AuthInfo()
                authInfo.setNameEmailAndPassword(EMPTY, emailField.value, passwordField.value)
                authenticator.startAuthWithInfo(AuthAction.REGISTER, AuthMedium.EMAIL, authInfo)
            } else {
                signUpFailedEvents.clearValue()
            }

            eventLogger?.let {
                val eventData = EventData(42, 4)
                eventData.setLoginOrRegisterType(3)
                it.logRecord(eventData)
            }
        }
    }

    fun performSignUpWithFacebook() {
        guardSignUp {
            if (ConnectionHelper.isOnline(getApplication<Application>())) {
                authenticator.startAuth(AuthAction.REGISTER, AuthMedium.FACEBOOK)
            } else {
                signUpFailedEvents.clearValue()
            }

            eventLogger?.let {
                val eventData = EventData(42, 4)
                eventData.setLoginOrRegisterType(1)
                it.logRecord(eventData)
            }
        }
    }

    fun performSignUpWithGoogle() {
        guardSignUp {
            if (ConnectionHelper.isOnline(getApplication<Application>())) {
                authenticator.startAuth(AuthAction.REGISTER, AuthMedium.GOOGLE)
            } else {
                signUpFailedEvents.clearValue()
            }

            eventLogger?.let {
                val eventData = EventData(42, 4)
                eventData.setLoginOrRegisterType(2)
                it.logRecord(eventData)
            }
        }
    }

    /**
     * Runs the given block only for an unregistered account. Otherwise it records a handled
     * exception with New Relic and calls clearValue on the already-registered event instead.
     */
    fun guardSignUp(performSignUp: () -> Unit) {
        // Refuses to start a sign-up while the account is already registered.
        if (userAccount.isRegistered()) {
            NewRelic.recordHandledException(Throwable("User already registered when signing up."))
            alreadyRegisteredEvents.clearValue()
        } else {
            performSignUp()
        }
    }

    sealed class ViewState {
        object Idle : ViewState()
        object Busy : ViewState()
    }

    /**
     * Keeps the request it was created for, so failures reported for other requests are ignored.
     */
    private class ValidateSignupCallback(private val sentRequest: ValidateSignupEmailRequest, private val model: MoburstGetStartedViewModel) : FetchResultListener {
        override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {}

        override fun onFailure(request: IAPIObject, response: ApiResponse2) {
            if (request !== sentRequest) {
                return
            }

            // The cast assumes the failure payload for this request is a
            // ValidateSignupEmailResponse; any other type throws here.
            val validateResponse = response.data as ValidateSignupEmailResponse
            val status = validateResponse.status
            // A missing or non-zero status shows the response message.
            if (status == null || status != 0) {
                model.errorMessage.setValue(validateResponse.message)
            }
        }
    }
}
