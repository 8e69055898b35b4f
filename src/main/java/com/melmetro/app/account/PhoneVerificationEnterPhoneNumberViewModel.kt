/*
 * Drives a phone-verification screen: the user confirms or edits a phone number, requests a code
 * by text or by call, types five digits, and the account is marked verified. Each action sets
 * Loading on its own result LiveData and sends one of five reused request objects through
 * SKAPIRetrofit, with this view model as listener. onResponse routes each reply by request object
 * to a handler, which sets Success or Error and may post a ViewEvent or change callStep.
 * advanceStep reads callStep to resend by the same channel. A shared digit observer and all
 * pending calls are released in onCleared.
 */
package com.melmetro.app.account

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.melmetro.app.R
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.ErrorMessage
import com.melmetro.app.fetchers.Resource
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.ResubscribePhoneCallsRequest
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallRequest
import com.melmetro.app.fetchers.api.skapi.UserPlacePhoneVerificationCallResponse
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationRequest
import com.melmetro.app.fetchers.api.skapi.UserSendPhoneVerificationResponse
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationRequest
import com.melmetro.app.fetchers.api.skapi.UserValidatePhoneVerificationResponse
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.SKAssertion
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator
import com.melmetro.app.util.phoneNumber.SKPhoneNumberUtils
import com.melmetro.network.DeviceInfo2
import dagger.hilt.android.lifecycle.HiltViewModel
import app.api.FetchResultListener
import account.auth.AuthFlowController
import network.ApiResponse2
import javax.inject.Inject

/**
 * Gets its account, preferences and profile refresher from the application rather than by
 * injection, so the Application passed in must be an SKApp or the cast in init throws.
 */
@HiltViewModel
class PhoneVerificationEnterPhoneNumberViewModel @Inject constructor(
    application: Application,
    private val deviceInfo: DeviceInfo2
) : AndroidViewModel(application), FetchResultListener {

    /**
     * Account record read for the current phone number and country; every write to it here is
     * followed by applyChanges.
     */
    private val userAccount: UserAccount
    private val preferences: AppPreferences

    private val accountRefresher: ProfileInfoManager
    /**
     * Null when the application has no screenGlobals; it is set once in init.
     */
    private var tracker: AuthFlowController?

    sealed class ViewEvent {
        // One-shot screen states posted to events; Idle and PhonePrompt are public while the rest
        // are internal.
        object Idle : ViewEvent()
        // Carries the saved number with its plus sign stripped for the account's country, as built
        // in showPhonePrompt.
        class PhonePrompt(internal val phone: String) : ViewEvent()
        internal object Back : ViewEvent()
        internal object Sending : ViewEvent()
        internal object CallRequested : ViewEvent()
        internal object EnterCode : ViewEvent()
        internal object Completed : ViewEvent()
        internal object ExperiencingIssues : ViewEvent()
    }

    /**
     * Each request object is created once and reused for every call of its kind; onResponse tells
     * replies apart by comparing the incoming request with these fields, and reset and onCleared
     * cancel calls by the same objects.
     */
    val accountUpdateRequest = UpdateUserAccountInfoRequestV2()
    val sendCodeRequest = UserSendPhoneVerificationRequest()
    val placeCallRequest = UserPlacePhoneVerificationCallRequest()
    val resubscribeRequest = ResubscribePhoneCallsRequest()
    val validateRequest = UserValidatePhoneVerificationRequest()
    private val context: Context = application


    /**
     * 1 after a text message was accepted, 2 after a call reply with status 0, null before either;
     * the values match stepSend and stepPlaceCall in the companion.
     */
    private val callStep = MutableLiveData<Int>()
    val callStepData: LiveData<Int> = this.callStep


    /**
     * Each result LiveData holds null when idle, Loading while its request is out, then Success or
     * Error from the matching handler.
     */
    private val accountUpdateResult = MutableLiveData<Resource<Unit>?>()
    val accountUpdateData: LiveData<Resource<Unit>?> = this.accountUpdateResult

    private val sendCodeResult = MutableLiveData<Resource<Unit>?>()
    val sendCodeData: MutableLiveData<Resource<Unit>?> = this.sendCodeResult

    private val placeCallResult = MutableLiveData<Resource<Unit>?>()
    val placeCallData: MutableLiveData<Resource<Unit>?> = this.placeCallResult

    private val resubscribeResult = MutableLiveData<Resource<Unit>?>()
    val resubscribeData: MutableLiveData<Resource<Unit>?> = this.resubscribeResult

    private val validateResult = MutableLiveData<Resource<Unit>?>()
    val validateData: MutableLiveData<Resource<Unit>?> = this.validateResult

    /**
     * Formatted number shown in the input; updateTitleAndSubtitle fills it from the account and
     * updatePhoneNumber converts it to E.164 before sending.
     */
    val phoneInput = MutableLiveData<String?>()

    private val events = MutableLiveData<ViewEvent?>()
    val eventsData: LiveData<ViewEvent?> = this.events


    val titleText = MutableLiveData<String?>()
    val subtitleText = MutableLiveData<String?>()
    /**
     * One LiveData per code digit, five in all; isCodeComplete requires every one to be non-empty
     * before buildCode joins them.
     */
    val codeDigit1 = MutableLiveData<String?>()
    val codeDigit2 = MutableLiveData<String?>()
    val codeDigit3 = MutableLiveData<String?>()
    val codeDigit4 = MutableLiveData<String?>()
    val codeDigit5 = MutableLiveData<String?>()
    val codeError = MutableLiveData<String?>()
    var state: Companion = Companion

    // Clears the code error whenever one of the digit fields changes
    private val digitObserver: Observer<String?> = object: Observer<String?> {
        // Every digit change clears codeError, so a stale error goes away as the user types.
        override fun onChanged(value: String?) {
            codeError.setValue(null)
        }
    }

    init {
        val appInstance = getApplication<Application>() as SKApp
        this.userAccount = appInstance.userAcct

        this.preferences = appInstance.appPrefs

        this.accountRefresher = appInstance.profileInfo

        val dependencies = appInstance.screenGlobals
        this.tracker = if (dependencies == null) {
            null
        } else {
            dependencies.authFlowController
        }

        // Set once here; nothing else in this class changes it.
        this.sendCodeRequest.isDebugApp = false
        this.eventsData.observeForever { }

        // The same observer instance is added to all five digits so onCleared can remove it from
        // each; observeForever has no lifecycle owner and stays until removed.
        this.codeDigit1.observeForever(this.digitObserver)
        this.codeDigit2.observeForever(this.digitObserver)
        this.codeDigit3.observeForever(this.digitObserver)
        this.codeDigit4.observeForever(this.digitObserver)
        this.codeDigit5.observeForever(this.digitObserver)

    }

    override fun onResponse(request: IAPIObject?, response: ApiResponse2) {
        // The account update is matched by identity and the others by equals; a reply for any
        // other request is ignored.
        if (request === this.accountUpdateRequest) {
            this.handleAccountUpdateResponse(response)
        } else if (request == this.sendCodeRequest) {
            this.handleSendCodeResponse(response)
        } else if (request == this.placeCallRequest) {
            this.handlePlaceCallResponse(response)
        } else if (request == this.resubscribeRequest) {
            this.handleResubscribeResponse(response)
        } else if (request == this.validateRequest) {
            this.handleValidateResponse(response)
        }
    }

    override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {
    }

    /**
     * Status 5 means a call was requested: Success and CallRequested, with callStep unchanged.
     * Status 0 gives Success, callStep 2 so advanceStep resends by call, then EnterCode. Any other
     * status, including null, is an Error with the server's errorMsg; a failed or empty response
     * is an Error built from the response.
     */
    private fun handlePlaceCallResponse(response: ApiResponse2) {
        if (response.success && response.data != null) {
            val responseInfo = response.data as UserPlacePhoneVerificationCallResponse
            val status = responseInfo.status
            if (status != null && status == 5) {
                this.placeCallResult.setValue(Resource.Success<Unit>(Unit))
                this.events.postValue(ViewEvent.CallRequested)
                return
            }
            val responseStatus1 = responseInfo.status
            if (responseStatus1 != null && responseStatus1 == 0) {
                this.placeCallResult.setValue(Resource.Success<Unit>(Unit))
                this.callStep.setValue(2)
                this.events.postValue(ViewEvent.EnterCode)
                return
            }
            val phoneMessage = responseInfo.errorMsg
            this.placeCallResult.setValue(Resource.Error<Unit>(ErrorMessage(phoneMessage)))
        } else {
            this.placeCallResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
        }
    }

    /**
     * On status 0 the preferences record that a verification text was sent, callStep becomes 1 and
     * EnterCode is posted. A null or non-zero status is an Error with the body's errorMsg; a
     * failed response carries the response itself in the Error.
     */
    private fun handleSendCodeResponse(response: ApiResponse2) {
        if (response.success) {
            val responseBody = response.data as UserSendPhoneVerificationResponse
            val responseStatus = responseBody.status
            if (responseStatus == null || responseStatus != 0) {
                val message = responseBody.errorMsg
                this.sendCodeResult.setValue(Resource.Error<Unit>(ErrorMessage(message)))
            } else {
                this.preferences.setVerificationSmsSent(true)
                this.sendCodeResult.setValue(Resource.Success<Unit>(Unit))
                // callStep uses setValue and changes at once, while EnterCode is posted and
                // arrives on a later main-thread pass, so a screen reacting to that event already
                // sees callStep 1.
                this.callStep.setValue(1)
                this.events.postValue(ViewEvent.EnterCode)
            }
        } else {
            this.sendCodeResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
        }
    }

    /**
     * Only success and non-null data are checked; the response body is not read.
     */
    private fun handleResubscribeResponse(response: ApiResponse2) {
        if (response.success && response.data != null) {
            this.resubscribeResult.setValue(Resource.Success<Unit>(Unit))
        } else {
            this.resubscribeResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
        }
    }

    /**
     * Status 0 saves the returned user info, refreshes the profile, rebuilds the title text and
     * reports Completed. Every other path leaves Error in accountUpdateResult, and status 1
     * without a phone message also raises an SKAssertion.
     */
    private fun handleAccountUpdateResponse(response: ApiResponse2) {
        if (response.success) {
            val responseBody = response.data as UpdateUserAccountInfoResponse
            val responseStatus = responseBody.status
            // Status 1 with a phone message is reported with that message; other non-zero
            // statuses are reported as a general error.
            if (responseStatus == null || responseStatus != 0) {
                val status1 = responseBody.status
                if (status1 != null && status1 == 1) {
                    if (!TextUtils.isEmpty(responseBody.phoneNumberMessage)) {
                        // The rejected number is cleared from the reused request before its
                        // message is reported.
                        this.accountUpdateRequest.phoneNumber = null
                        val errorMessage = responseBody.phoneNumberMessage
                        this.accountUpdateResult.setValue(Resource.Error<Unit>(ErrorMessage(errorMessage)))
                    } else {
                        SKAssertion.assertCondition(
                            false,
                            "There is error message for first name, last name, birthday or gender."
                        )
                        this.accountUpdateResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
                    }
                } else {
                    this.accountUpdateResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
                }
            } else {
                val userInfo = responseBody.userInfo
                // The local account is changed and saved before the profile refresh and the title
                // rebuild, which read userAccount.getPhoneNumber().
                this.userAccount.updateFromUserInfo(userInfo)
                this.userAccount.applyChanges()
                this.accountRefresher.requestProfileInfo()
                this.updateTitleAndSubtitle()
                // Completed is posted, so observers of accountUpdateData see the Success set on
                // the next line before the event arrives.
                this.events.postValue(ViewEvent.Completed)
                this.accountUpdateResult.setValue(Resource.Success<Unit>(Unit))
            }
        } else {
            this.accountUpdateRequest.phoneNumber = null
            this.accountUpdateResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
        }
    }

    /**
     * Status 0 marks the account phone as verified and saves it. Any other status, null data or a
     * failed response gives an Error and empties the five digit fields, which also clears
     * codeError, so the user types the code again.
     */
    private fun handleValidateResponse(response: ApiResponse2) {
        if (response.success && response.data != null) {
            val responseBody = response.data as UserValidatePhoneVerificationResponse
            val responseStatus = responseBody.status
            if (responseStatus == null || responseStatus != 0) {
                val message = responseBody.errorMsg
                this.validateResult.setValue(Resource.Error<Unit>(ErrorMessage(message)))
                this.clearCodeFields()
            } else {
                this.userAccount.isPhoneVerified = true
                this.userAccount.applyChanges()
                this.validateResult.setValue(Resource.Success<Unit>(Unit))
            }
        } else {
            this.validateResult.setValue(Resource.Error<Unit>(ErrorMessage("", response)))
            this.clearCodeFields()
        }
    }


    fun navigateBack() {
        this.events.postValue(ViewEvent.Back)
    }

    /**
     * Builds the texts from the saved account number, not from phoneInput. With a stored number,
     * the formatted value goes into phoneInput and the title, and the subtitle argument is a
     * newline, "+1 ", then that value.
     */
    private fun updateTitleAndSubtitle() {
        val title = this.context.getString(R.string.phone_verification_just_one_more_step_screen_title)
        val subtitle = this.context.getString(R.string.phone_verification_screen_subtitle)
        val strippedPhone = PhoneNumberValidator.stripPlusForCountry(
            this.userAccount.getPhoneNumber() ?: "",
            this.userAccount.getCountry()
        )
        if (!strippedPhone.isNullOrEmpty()) {
            val formatted = SKPhoneNumberUtils.formatAsUsPhone(strippedPhone)
            this.phoneInput.setValue(SKPhoneNumberUtils.formatAsUsPhone(strippedPhone))
            this.titleText.setValue(String.format(title, formatted))
            this.subtitleText.setValue(String.format(subtitle, "\n+1 $formatted"))
        } else {
            // With no stored number the input is emptied while the title and subtitle keep their
            // earlier values.
            this.phoneInput.setValue("")
        }
    }

    /**
     * Marks the call as loading before sending; handlePlaceCallResponse later replaces that value.
     */
    fun placeCall() {
        this.placeCallResult.setValue(Resource.Loading<Unit>())
        SKAPIRetrofit.userPlacePhoneVerificationCall(this.placeCallRequest, this as FetchResultListener)
    }

    fun sendCode() {
        this.sendCodeResult.setValue(Resource.Loading<Unit>())
        SKAPIRetrofit.userSendPhoneVerification(this.sendCodeRequest, this)
    }

    /**
     * Resends by the channel recorded in callStep: 2 places another call, while 1, null or any
     * other value sends a text. Sending is posted in every case, after the request has started.
     */
    fun advanceStep() {
        val currentStep = this.callStep.value
        if (currentStep == null || currentStep != 1) {
            val stepResend = this.callStep.value
            if (stepResend == null || stepResend != 2) {
                this.sendCode()
            } else {
                this.placeCall()
            }
        } else {
            this.sendCode()
        }
        this.events.postValue(ViewEvent.Sending)
    }

    /**
     * Cancels every outstanding request, then restores the title, input, results and digits so the
     * screen starts over; resubscribeResult is not reset here.
     */
    fun reset() {
        RetrofitUtils.cancelCallsFor(this.accountUpdateRequest)
        RetrofitUtils.cancelCallsFor(this.sendCodeRequest)
        RetrofitUtils.cancelCallsFor(this.placeCallRequest)
        RetrofitUtils.cancelCallsFor(this.resubscribeRequest)
        RetrofitUtils.cancelCallsFor(this.validateRequest)
        this.updateTitleAndSubtitle()
        this.accountUpdateResult.setValue(null)
        this.sendCodeResult.setValue(null)
        this.placeCallResult.setValue(null)
        this.validateResult.setValue(null)
        this.clearCodeFields()
    }

    /**
     * Clearing each digit also fires digitObserver, which sets codeError to null.
     */
    fun clearCodeFields() {
        this.codeDigit1.setValue(null)
        this.codeDigit2.setValue(null)
        this.codeDigit3.setValue(null)
        this.codeDigit4.setValue(null)
        this.codeDigit5.setValue(null)
        this.codeError.setValue(null)
    }

    fun resubscribePhoneCalls() {
        this.resubscribeResult.setValue(Resource.Loading<Unit>())
        SKAPIRetrofit.resubscribePhoneCalls(this.resubscribeRequest, this)
    }

    /**
     * Skips the request and posts Completed when the typed number, in E.164, equals the saved one.
     * Otherwise the number goes into the reused request and handleAccountUpdateResponse reports
     * the outcome, clearing that phoneNumber again on its error paths.
     */
    fun updatePhoneNumber() {
        val e164 = PhoneNumberValidator.toUsE164(this.phoneInput.value)
        if (e164.equals(this.userAccount.getPhoneNumber())) {
            this.events.postValue(ViewEvent.Completed)
            return
        }
        this.accountUpdateResult.setValue(Resource.Loading<Unit>())
        val updateRequest = this.accountUpdateRequest
        updateRequest.phoneNumber = PhoneNumberValidator.toUsE164(this.phoneInput.value)
        SKAPIRetrofit.updateUserAccountInfoV2(updateRequest, this)
    }

    /**
     * The code is stored on the reused request, replacing any earlier one, before it is sent.
     */
    fun validateCode(code: String) {
        this.validateResult.setValue(Resource.Loading<Unit>())
        val code2 = this.validateRequest
        code2.verificationCode = code
        SKAPIRetrofit.userValidatePhoneVerification(this.validateRequest, this)
    }

    /**
     * Called only after isCodeComplete, so no digit is null; digits 1, 2, 3, 4 and 5 give "12345".
     */
    private fun buildCode(): String {
        return this.codeDigit1.value + this.codeDigit2.value + this.codeDigit3.value + this.codeDigit4.value + this.codeDigit5.value
    }

    fun isCodeComplete(): Boolean {
        return !this.codeDigit1.value.isNullOrEmpty() && !this.codeDigit2.value.isNullOrEmpty() && !this.codeDigit3.value.isNullOrEmpty() && !this.codeDigit4.value.isNullOrEmpty() && !this.codeDigit5.value.isNullOrEmpty()
    }

    /**
     * Does nothing until all five digits are filled, so it can be called after each keystroke.
     */
    fun submitCodeIfComplete() {
        if (this.isCodeComplete()) {
            this.validateCode(this.buildCode())
        }
    }

    /**
     * Posts PhonePrompt with the saved number stripped for the account's country; a missing number
     * is passed to the stripper as an empty string.
     */
    fun showPhonePrompt() {
        val strippedPhone = PhoneNumberValidator.stripPlusForCountry(
            this.userAccount.getPhoneNumber() ?: "",
            this.userAccount.getCountry()
        )
        if (strippedPhone != null) {
            this.events.postValue(ViewEvent.PhonePrompt(strippedPhone))
        }
    }

    fun showIdle() {
        this.events.postValue(ViewEvent.Idle)
    }

    fun showEnterCode() {
        this.events.postValue(ViewEvent.EnterCode)
    }

    /** The code screen's "experiencing issues? tap here": offers another text, a call or a new number. */
    fun onTapHereClicked() {
        this.events.postValue(ViewEvent.ExperiencingIssues)
    }

    /**
     * Cancels all five request kinds so no reply reaches this view model after it is cleared, then
     * removes the shared digit observer added in init.
     */
    override fun onCleared() {
        RetrofitUtils.cancelCallsFor(this.accountUpdateRequest)
        RetrofitUtils.cancelCallsFor(this.sendCodeRequest)
        RetrofitUtils.cancelCallsFor(this.placeCallRequest)
        RetrofitUtils.cancelCallsFor(this.resubscribeRequest)
        RetrofitUtils.cancelCallsFor(this.validateRequest)
        this.codeDigit1.removeObserver(this.digitObserver)
        this.codeDigit2.removeObserver(this.digitObserver)
        this.codeDigit3.removeObserver(this.digitObserver)
        this.codeDigit4.removeObserver(this.digitObserver)
        this.codeDigit5.removeObserver(this.digitObserver)
        super.onCleared()
    }

    /**
     * phoneMaxLength equals the length of phoneFormat, 14 characters; stepSend and stepPlaceCall
     * equal the callStep values 1 and 2.
     */
    companion object {
        const val phoneFormat = "(###) ###-####"
        const val phoneMaxLength = 14
        const val stepSend = 1
        const val stepPlaceCall = 2
    }
}
