/*
 * Backs the profile edit screen. The name, email and gender fields are editable LiveData that feed
 * one MediatorLiveData: each change copies the trimmed value into profileEdits and recomputes
 * hasUnsavedChanges. Taps become Action values on the events stream. UserProfileManager reports
 * save results, profile updates and banner visibility back through the callbacks passed to it,
 * which write into LiveData here. NotificationCenter observers are added just before a Facebook
 * connect or a personalization fetch starts, and each is removed when its notification arrives.
 */
package com.melmetro.app.viewmodel

import analytics.EventData
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import account.auth.AuthFlowController
import com.melmetro.app.account.AccountSession
import com.melmetro.app.account.UserAccount
import com.melmetro.app.account.UserProfileEntity
import com.melmetro.app.account.authenticator.model.AuthAction
import com.melmetro.app.account.authenticator.model.AuthMedium
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.ProfilesInfoV3Response
import com.melmetro.app.logging.ScreenLogger
import com.melmetro.app.model.UserProfileManager
import com.melmetro.app.model.UserProfileManager.UserProfileUiState
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.network.DeviceInfo2
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Implements INotificationObserver so that onNotification receives the Facebook connect and
 * personalization events it registers for.
 */
@HiltViewModel
class UserProfileViewModel @Inject constructor(application: Application, private val deviceInfo: DeviceInfo2) : AndroidViewModel(application), INotificationObserver {

    /**
     * UI interactions.
     */
    sealed class Action {
        object HideDatePickerAction: Action()

        object DatePickerDoneAction: Action()

        object ShowCustomizeProfileAction: Action()

        object ShowChangePasswordAction: Action()

        object ShowPhoneVerificationAction: Action()

        object ShowEmailLoginAction: Action()

        object ShowDeleteAccountAction: Action()

        object ShowBirthdayEditAction: Action()

        object ShowEmailChangeWarningAction: Action()

        object ProfileSavedAction: Action()

        object ProfileUpdatedAction: Action()

        object ShowUnderAgeErrorAction: Action()

        object FacebookConnectedAction: Action()
    }

    private val mutableAccount: MutableLiveData<UserProfileEntity> = MutableLiveData()
    private val account: LiveData<UserProfileEntity> = mutableAccount

    private val firstName: MutableLiveData<String> = MutableLiveData()
    private val lastName: MutableLiveData<String> = MutableLiveData()
    private val email: MutableLiveData<String> = MutableLiveData()
    private val genderIndex: MutableLiveData<Int> = MutableLiveData()
    private val bannerVisible: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Holds the pending edits, which are trimmed and have the placeholder first name replaced by
     * an empty string; onSaveClicked passes this object to the manager.
     */
    private val profileEdits: UserProfileUiState

    private val mutableBirthdaySaveStatus: MutableLiveData<UserProfileManager.BirthdaySaveResult> = MutableLiveData()
    private val birthdaySaveStatus: LiveData<UserProfileManager.BirthdaySaveResult> = mutableBirthdaySaveStatus

    private val mutableProfileSaveStatus: MutableLiveData<UserProfileManager.ProfileSaveResult> = MutableLiveData()
    private var profileSaveStatus: LiveData<UserProfileManager.ProfileSaveResult> = mutableProfileSaveStatus

    private val mutableEvents: MutableLiveData<Action> = MutableLiveData()
    private val events: LiveData<Action> = mutableEvents
    /**
     * Its value is the latest hasUnsavedChanges result. MediatorLiveData only forwards source
     * changes while it has an active observer, so profileEdits is only updated while the screen
     * observes this.
     */
    private val mediator = MediatorLiveData<Boolean>()
    private val app = application as SKApp
    /**
     * Method references bind the manager's results to this view model: profile updates become
     * ProfileUpdatedAction, save results feed the two status LiveData, and the Boolean drives
     * banner visibility.
     */
    private val profileManager = UserProfileManager(app, this::profileUpdated, this::updateSaveProfileStatus, this::updateSaveBirthdayStatus, this::customizeProfileBannerUpdateVisibility, )
    private val notificationCenter: NotificationCenter = app.screenGlobals.notificationCenter
    private val session: ProfileInfoManager = app.getProfileInfo()
    private val userInfo: UserAccount = app.getUserAcct()
    private val personalization: AccountSession = app.getCustomizeProfileController()
    private val authenticator: AuthFlowController = app.getScreenGlobals().authFlowController
    private var listener: ScreenLogger? = null

    fun getGenderIndex(): MutableLiveData<Int> {
        return genderIndex
    }

    fun getLastName(): MutableLiveData<String> {
        return lastName
    }

    fun getBirthdaySaveStatus(): LiveData<UserProfileManager.BirthdaySaveResult> {
        return birthdaySaveStatus
    }

    fun getMediator(): MediatorLiveData<Boolean> {
        return mediator
    }

    fun getProfileSaveStatus(): LiveData<UserProfileManager.ProfileSaveResult> {
        return profileSaveStatus
    }

    fun getApp(): SKApp {
        return app
    }

    companion object {
        const val DEFAULT_MIN_AGE = 16
        const val ALT_MIN_AGE = 13
        const val PLACEHOLDER_NAME = "Shopkicker"
    }

    init {
        // Every field starts as null, so the gender term in hasUnsavedChanges stays false until
        // the genderIndex source fires.
        profileEdits = UserProfileUiState(null, null, null, null)
        // The placeholder check runs before trimming, so only an exact match is cleared. For
        // example, "Shopkicker" becomes "" and " Ann " becomes "Ann".
        mediator.addSource(firstName) { s: String? ->
            // Sets the first name to be empty if we currently render the placeholder name.
            val trimmedStr : String? = if (s == PLACEHOLDER_NAME) {
                ""
            } else {
                s?.trim()
            }
            profileEdits.firstName = trimmedStr
            mediator.value = hasUnsavedChanges()
        }
        mediator.addSource(lastName) { s: String? ->
                profileEdits.lastName = s?.trim()
                mediator.value = hasUnsavedChanges()
        }
        mediator.addSource(email) { s: String? ->
                profileEdits.email = s?.trim()
                mediator.value = hasUnsavedChanges()
        }
        mediator.addSource(genderIndex) { integer: Int? ->
                profileEdits.gender = integer
                mediator.value = hasUnsavedChanges()
        }
    }

    /**
     * Loads the manager's account state into every field. The field LiveData are sources of the
     * mediator, so this also refills profileEdits and recomputes the unsaved flag, provided the
     * mediator is being observed.
     */
    fun refreshFields() {
        mutableAccount.setValue(profileManager.getAccountState())
        firstName.setValue(profileManager.getAccountState().firstName)
        lastName.setValue(profileManager.getAccountState().lastName)
        email.setValue(profileManager.getAccountState().email)
        genderIndex.setValue(profileManager.getAccountState().gender)
        bannerVisible.setValue(profileManager.isBannerVisible())
    }

    fun getUserProfile(): LiveData<UserProfileEntity> {
        return account
    }

    /**
     * Compares the raw field values, which are not trimmed, against the stored profile, and
     * compares the email against the account email. It returns false while no profile info is
     * loaded. The gender clause is one term because && binds tighter than ||.
     */
    fun hasUnsavedChanges(): Boolean {
        val m1: ProfilesInfoV3Response = session.profileInfo ?: return false
        return isFirstNameChanged(firstName.value, m1.firstName) ||
                isLastNameChanged(lastName.value, m1.lastName) ||
                isEmailChanged(email.value, userInfo.getEmail()) ||
                profileEdits.gender != null && profileEdits.gender != m1.gender
    }

    fun trackProfileAttributes() {
        // Reads the profile from the auth flow controller rather than from session, and returns
        // early when none is loaded.
        val m1: ProfilesInfoV3Response? = authenticator.profileInfo.profileInfo
        if(m1 == null) {
            return
        }

        val parameters: MutableMap<String, Any?> = HashMap()
        parameters["first_name"] = m1.firstName
        parameters["last_name"] = m1.lastName
        parameters["email"] = userInfo.getEmail()
        parameters["phone_number"] = userInfo.getPhoneNumber()
        parameters["birthday"] = m1.birthdate
        parameters["gender"] = m1.gender
        parameters["signup_day"] = m1.registeredTimestamp
        parameters["device_id"] = deviceInfo.deviceId
        parameters["platform"] = "android"
    }

    fun onPasswordClicked() {
        mutableEvents.setValue(Action.ShowChangePasswordAction)
    }

    fun onPhoneClicked() {
        mutableEvents.setValue(Action.ShowPhoneVerificationAction)
    }

    fun onDeleteAccountClicked() {
        mutableEvents.setValue(Action.ShowDeleteAccountAction)
    }

    fun onFacebookLoginMethodClicked() {
        val eventData = EventData(30, 7)
        listener?.logRecord(eventData)
        // The observer is registered before startAuth so that the connect result notification is
        // not missed.
        notificationCenter!!.addObserver(this, "UserFacebookConnectSuccess", false)
        authenticator.startAuth(AuthAction.CONNECT, AuthMedium.FACEBOOK)
    }

    /** Logs the tap (element 70, the Google button); the auth flow connects only Facebook accounts. */
    fun onGoogleLoginMethodClicked() {
        val eventData = EventData(70, 7)
        listener?.logRecord(eventData)
    }

    fun onBirthdayClicked() {
        mutableEvents.setValue(Action.ShowBirthdayEditAction)
    }

    fun onEmailLoginMethodClicked() {
        // A pending email edit shows a warning instead of the email login, and in that case no tap
        // event is logged.
        if (hasEmailChange()) {
            mutableEvents.setValue(Action.ShowEmailChangeWarningAction)
        } else {
            val eventData = EventData(42, 7)
            listener?.logRecord(eventData)
            mutableEvents.setValue(Action.ShowEmailLoginAction)
        }
    }

    fun saveBirthday(birthday: String, calendar: Calendar) {
        val m1: ProfilesInfoV3Response? = session.profileInfo
        // An unchanged birthday string is skipped. If no profile is loaded, the comparison is
        // against null, so the update goes ahead.
        if (birthday == m1?.birthdate) {
            return
        }
        val birthdate = calendar.time
        // The age check uses the Calendar's time, not the string. An underage date only emits the
        // error and leaves the stored birthday untouched.
        if (isOldEnough(birthdate)) {
            profileManager.updateBirthday(birthday, calendar)
            trackProfileAttributes()
        } else {
            mutableEvents.setValue(Action.ShowUnderAgeErrorAction)
        }
    }

    fun onSaveClicked() {
        mutableEvents.setValue(Action.ProfileSavedAction)
        // ProfileSavedAction is emitted before the save starts; the result arrives later through
        // updateSaveProfileStatus.
        profileManager.saveProfile(profileEdits)
        trackProfileAttributes()
    }

    fun setListener(d1: ScreenLogger?) {
        listener = d1
    }

    /**
     * After this call, getProfileSaveStatus returns v1, while the manager's save results keep
     * going to mutableProfileSaveStatus.
     */
    fun setProfileSaveStatus(v1: LiveData<UserProfileManager.ProfileSaveResult>) {
        profileSaveStatus = v1
    }


    fun updateSaveBirthdayStatus(status: UserProfileManager.BirthdaySaveResult) {
        mutableBirthdaySaveStatus.setValue(status)
    }
    fun updateSaveProfileStatus(status: UserProfileManager.ProfileSaveResult) {
        mutableProfileSaveStatus.setValue(status)
    }

    /**
     * Validate that the user meets the minimum age by computing
     * their age from the provided birth date.
     *
     * @param date the [Date] representation of the birth date (month, day, year)
     * @return true if the computed age is at least the minimum age threshold
     */
    fun isOldEnough(date: Date): Boolean {
        // Get dates/times
        val birthday = Calendar.getInstance()
        val today = Calendar.getInstance()
        birthday.setTime(date)
        val year = today[Calendar.YEAR] - birthday[Calendar.YEAR]

        // One year is subtracted when this year's birthday has not yet arrived, and the birthday
        // itself counts as reached. For example, if the year difference is 16 and the birth month
        // is after the current month, the age is 15, which fails the default threshold of 16.
        val minAge = if ((birthday[Calendar.MONTH] > today[Calendar.MONTH]
                        || birthday[Calendar.MONTH] == today[Calendar.MONTH]
                        && birthday[Calendar.DATE] > today[Calendar.DATE]))
            year - 1
        else
            year

        // Country ID 1 uses the lower age threshold
        val country = userInfo.getCountry()
        val ageThreshold = if ((country != null) && (country == 1)) ALT_MIN_AGE else DEFAULT_MIN_AGE

        return minAge >= ageThreshold
    }

    fun onDatePickerClosed() {
        mutableEvents.setValue(Action.HideDatePickerAction)
    }

    override fun onNotification(event: String?, args: HashMap<String, Any>?) {
        // This observer is added in onCustomizeProfileClicked and is removed after one response is
        // handled.
        if (event == "getUserPersonalizationScreensRequest") {
            personalization.handlePersonalizationScreensResponse()
            notificationCenter.removeObserverForEvent(this, "getUserPersonalizationScreensRequest")
        } else if (event == "UserFacebookConnectSuccess") {
            // Only a Status value of 0 emits FacebookConnectedAction; any other value, or missing
            // args, emits nothing.
            if (args?.get("Status") == 0) {
                mutableEvents.setValue(Action.FacebookConnectedAction)
            }
            // The observer is removed whatever the status, so each onFacebookLoginMethodClicked call listens
            // for a single result.
            notificationCenter!!.removeObserverForEvent(this, "UserFacebookConnectSuccess")
        }
    }

    fun onDatePickerDone() {
        mutableEvents.setValue(Action.DatePickerDoneAction)
    }

    fun onCustomizeProfileClicked() {
        // The observer is registered before the fetch starts so that the response notification
        // reaches onNotification.
        notificationCenter.addObserver(this, "getUserPersonalizationScreensRequest", false)
        personalization.fetchPersonalizationScreens()
        mutableEvents.setValue(Action.ShowCustomizeProfileAction)
    }

    fun customizeProfileBannerUpdateVisibility(visibility: Boolean) {
        bannerVisible.setValue(visibility)
    }

    fun hasEmailChange(): Boolean {
        // Uses the trimmed pending email, unlike hasUnsavedChanges, which reads the raw field.
        return isEmailChanged(profileEdits.email, userInfo.getEmail())
    }

    /**
     * previousValue is the edited value and currentValue is the stored one. An empty edit never
     * counts as a change. For example, ("", "a@b") gives false and ("x@y", "a@b") gives true.
     */
    fun isEmailChanged(previousValue: String?, currentValue: String?): Boolean {
        if (previousValue.isNullOrEmpty() && currentValue.isNullOrEmpty()) {
            return false
        }
        return if (previousValue.isNullOrEmpty()) {
            false
        } else previousValue != currentValue || currentValue.isNullOrEmpty()
    }

    /**
     * Cancels the manager's pending requests and drops the personalization observer before the
     * base cleanup runs.
     */
    override fun onCleared() {
        profileManager.cancelPendingRequests()
        notificationCenter.removeObserverForEvent(this, "getUserPersonalizationScreensRequest")
        super.onCleared()
    }

    fun isFirstNameChanged(previousValue: String?, currentValue: String?): Boolean {
        val value = firstName.value
        val hasDefaultFirstName = (value == PLACEHOLDER_NAME)
        // Like isEmailChanged, an empty edit never counts as a change. A field showing the
        // placeholder also counts as unchanged when the stored name is empty. This check reads the
        // live firstName field rather than previousValue.
        if (previousValue.isNullOrEmpty() && currentValue.isNullOrEmpty()) {
            return false
        }
        if (currentValue.isNullOrEmpty() && hasDefaultFirstName) {
            return false
        }
        return if (previousValue.isNullOrEmpty()) {
            false
        } else previousValue != currentValue || currentValue.isNullOrEmpty()
    }

    fun isLastNameChanged(previousValue: String?, currentValue: String?): Boolean {
        // Unlike the first name and email checks, clearing the field counts as a change. For
        // example, ("", "Smith") gives true, while ("", "") gives false.
        if (previousValue.isNullOrEmpty() && currentValue.isNullOrEmpty()) {
            return false
        }
        return if (previousValue.isNullOrEmpty()) {
            true
        } else previousValue != currentValue
    }

    fun onOtherGenderClicked() {
        // Gender indices are 0 for female, 1 for male and 2 for other. Setting one reaches
        // profileEdits.gender through the mediator source.
        genderIndex.setValue(2)
    }

    fun onMaleGenderClicked() {
        genderIndex.setValue(1)
    }

    fun onFemaleGenderClicked() {
        genderIndex.setValue(0)
    }

    fun getEvents(): LiveData<Action> {
        return events
    }

    fun getCustomizeProfileBannerVisibility(): MutableLiveData<Boolean> {
        return bannerVisible
    }

    fun getEmail(): MutableLiveData<String> {
        return email
    }

    fun getListener(): ScreenLogger? {
        return listener
    }

    fun getFirstName(): MutableLiveData<String> {
        return firstName
    }

    /**
     * Called by UserProfileManager after it updates the profile, and turned into a
     * ProfileUpdatedAction on the events stream.
     */
    fun profileUpdated() {
        mutableEvents.setValue(Action.ProfileUpdatedAction)
    }
}
