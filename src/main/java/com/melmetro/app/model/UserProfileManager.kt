/*
 * Connects a profile screen to the account backend. It reads name, email, phone and birthday from
 * the cached profile and the user account, sends name/email/gender and birthday updates through
 * SKAPIRetrofit, and reports outcomes through the four callbacks given at construction. Each save
 * path first emits Saving or Loading, then sends a request with this object as listener.
 * onResponse tells the two paths apart by comparing the returned request with the one sent, by
 * identity. A successful save updates the account and patches the cached profile before asking it
 * to refresh, while banner visibility is pushed on every shared preference change.
 */
package com.melmetro.app.model

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.text.format.DateFormat.getLongDateFormat

import com.braze.Braze
import com.braze.enums.Month
import com.melmetro.app.account.UserAccount
import com.melmetro.app.account.UserProfileEntity
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse
import com.melmetro.app.fetchers.api.skapi.UserInfo
import com.melmetro.app.util.DateUtils
import com.melmetro.app.util.FeatureFlagHelper
import com.melmetro.app.util.INotificationObserver
import com.melmetro.app.util.NotificationCenter
import com.melmetro.app.util.RetrofitUtils
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator
import com.melmetro.app.util.phoneNumber.SKPhoneNumberUtils

import app.api.FetchResultListener
import network.ApiResponse2

import java.util.Calendar
import java.util.Calendar.DATE
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.MONTH
import java.util.Calendar.YEAR

/**
 * Serves as the fetch listener for its own requests, as an observer of profile-info events, and as
 * a listener on the app preferences registered in init.
 */
class UserProfileManager constructor(
    application: Application,
    profileUpdated: () -> Unit,
    saveProfileResult: (ProfileSaveResult) -> Unit,
    saveBirthdayResult: (BirthdaySaveResult) -> Unit,
    customizeProfileBannerUpdateVisibility: (Boolean) -> Unit
) : FetchResultListener, INotificationObserver,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Outcomes sent to the profile-save callback: Saving comes before the request, and at most one
     * field error is sent per response, checked in the order first name, last name, email.
     */
    sealed class ProfileSaveResult {
        class FirstNameError(val firstNameError: String?) : ProfileSaveResult()
        class LastNameError(val lastNameError: String?) : ProfileSaveResult()
        class EmailError(val emailError: String?) : ProfileSaveResult()
        class GenericError(val genericError: ApiResponse2?) : ProfileSaveResult()
        object Success : ProfileSaveResult()
        object Saving : ProfileSaveResult()
    }

    /**
     * Outcomes for the birthday-save callback: Loading comes before the request, and
     * InvalidBirthday carries the server message, or null when that message is empty.
     */
    sealed class BirthdaySaveResult {
        object Loading : BirthdaySaveResult()

        object Success : BirthdaySaveResult()
        class InvalidBirthday(val birthdayError: String?) : BirthdaySaveResult()
        class GenericError(val genericError: ApiResponse2?) : BirthdaySaveResult()
    }

    /**
     * Form values that saveProfile copies field by field into the shared profile request; nulls
     * are passed on as they are.
     */
    data class UserProfileUiState(
        var firstName: String?,
        var lastName: String?,
        var email: String?,
        var gender: Int?
    )

    private val onProfileUpdated: () -> Unit
    private val onSaveProfileResult: (ProfileSaveResult) -> Unit
    private val onSaveBirthdayResult: (BirthdaySaveResult) -> Unit
    private val onBannerVisibilityChanged: (Boolean) -> Unit
    /**
     * Shared scratch calendar: getBirthday and formatBirthday overwrite it, so once a birthdate
     * has been parsed it holds that date rather than today.
     */
    val calendar: Calendar = Calendar.getInstance()
    /**
     * Set by each birthday save and cleared when its response arrives; a second save before then
     * replaces it, so the earlier response no longer matches in onResponse.
     */
    private var pendingBirthdayRequest: UpdateUserAccountInfoRequestV2? = null
    private val context: Context
    private val account: UserAccount
    private val preferences: AppPreferences
    private val profileCache: ProfileInfoManager
    private val notificationCenter: NotificationCenter
    /**
     * A single instance reused by every profile save, so its identity marks profile responses and
     * cancelPendingRequests can always reach it.
     */
    private val profileUpdateRequest = UpdateUserAccountInfoRequestV2()
    /**
     * Read only once, here, so later flag changes do not affect whether saveProfile registers
     * event observers.
     */
    private var profileEventsEnabled: Boolean

    init {
        onProfileUpdated = profileUpdated
        onSaveProfileResult = saveProfileResult
        onSaveBirthdayResult = saveBirthdayResult

        this.onBannerVisibilityChanged = customizeProfileBannerUpdateVisibility

        // The cast throws ClassCastException if the Application is not an SKApp.
        val skApp = application as SKApp
        this.context = skApp.applicationContext
        this.account = skApp.userAcct
        this.preferences = skApp.appPrefs
        this.profileCache = skApp.profileInfo
        this.notificationCenter = skApp.notificationCenter
        this.profileEventsEnabled = FeatureFlagHelper.isMultipleLoginTypesEnabled()

        // From here on, any preference change recomputes banner visibility through
        // onSharedPreferenceChanged.
        preferences.getPreferences()
            .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onResponse(
        fetchInfo: IAPIObject?,
        response: ApiResponse2?
    ) {
        /* Notify UI */
        if (fetchInfo === pendingBirthdayRequest) {
            if (response!!.success) {
                val resp: UpdateUserAccountInfoResponse =
                    response.data as UpdateUserAccountInfoResponse
                // Status 0 means saved and status 1 means a field was rejected; the account is
                // updated from the returned user info before the cache is patched.
                if (resp.status == 0) {
                    val userInfo: UserInfo = resp.userInfo
                    account.updateFromUserInfo(userInfo)
                    account.applyChanges()
                    // The cached profile takes the saved birthdate at once, as a profile update patches the names.
                    profileCache.profileInfo?.birthdate = pendingBirthdayRequest?.birthdate
                    profileCache.requestProfileInfo()

                    onSaveBirthdayResult(BirthdaySaveResult.Success)
                } else if (resp.status == 1) {
                    val error =
                        if (!TextUtils.isEmpty(resp.birthdateMessage)) resp.birthdateMessage else null
                    onSaveBirthdayResult(BirthdaySaveResult.InvalidBirthday(error))
                }
            } else {
                onSaveBirthdayResult(BirthdaySaveResult.GenericError(response))
            }

            // Cleared for every response to this request, so a later cancelPendingRequests passes
            // null for it.
            pendingBirthdayRequest = null
        } else if (fetchInfo === profileUpdateRequest) {
            if (response!!.success) {
                val resp: UpdateUserAccountInfoResponse =
                    response.data as UpdateUserAccountInfoResponse
                if (resp.status == 0) {
                    val userInfo: UserInfo = resp.userInfo
                    account.updateFromUserInfo(userInfo)
                    account.applyChanges()
                    // Names are read from the account after applyChanges, while gender is taken
                    // straight from the response.
                    profileCache.profileInfo?.firstName = account.getFirstName()
                    profileCache.profileInfo?.lastName = account.getLastName()
                    profileCache.profileInfo?.gender = resp.userInfo.gender
                    profileCache.requestProfileInfo()

                    onSaveProfileResult(ProfileSaveResult.Success)
                } else {
                    if (resp.status == 1) {
                        // error handling
                        if (!TextUtils.isEmpty(resp.firstNameMessage)) {
                            val error = resp.firstNameMessage
                            onSaveProfileResult(ProfileSaveResult.FirstNameError(error))
                        } else if (!TextUtils.isEmpty(resp.lastNameMessage)) {
                            val error = resp.lastNameMessage
                            onSaveProfileResult(ProfileSaveResult.LastNameError(error))
                        } else if (!TextUtils.isEmpty(resp.emailMessage)) {
                            val error = resp.emailMessage
                            onSaveProfileResult(ProfileSaveResult.EmailError(error))
                        } else {
                            // A status of 1 with no field message becomes a generic error carrying
                            // the whole response.
                            onSaveProfileResult(ProfileSaveResult.GenericError(response))
                        }
                    }
                }
            } else {
                onSaveProfileResult(ProfileSaveResult.GenericError(response))
            }
        }
    }

    override fun onFailure(
        fetchInfo: IAPIObject?,
        response: ApiResponse2?
    ) {
    }

    fun cancelPendingRequests() {
        RetrofitUtils.cancelCallsFor(pendingBirthdayRequest)
        RetrofitUtils.cancelCallsFor(profileUpdateRequest)
    }

    /**
     * The indexed set is Calendar.set(year, month, day), which keeps the calendar's time of day;
     * months are zero-based, so (1990, 4, 17) formats as the locale's long form of May 17, 1990.
     */
    private fun formatBirthday(year: Int, month: Int, day: Int): String {
        val formatter = getLongDateFormat(context)
        calendar[year, month] = day
        return formatter.format(calendar.time)
    }

    data class Birthday(
        val birthdayFormatted: String,
        val year: Int,
        val month: Int,
        val day: Int,
        val millis: Long
    )

    /**
     * Falls back to the calendar's current fields and an empty formatted string when there is no
     * cached profile, no birthdate, or the birthdate does not parse. A parsed date sets millis
     * first, then reads the year, zero-based month and day back from the calendar.
     */
    fun getBirthday(): Birthday {
        // Default to the calendar's current date
        var birthdayFormatted = ""
        var year = calendar[YEAR]
        var month = calendar[MONTH]
        var date = calendar[DATE]
        var millis = calendar.timeInMillis

        calendar.also { cal ->
            profileCache.profileInfo?.also {
                val birthdate = it.birthdate
                if (birthdate != null) {
                    val parsedBirthdate = DateUtils.parseDate(birthdate)
                    parsedBirthdate?.also { birDate ->
                        millis = birDate.time
                        cal.timeInMillis = millis
                        year = cal[YEAR]
                        month = cal[MONTH]
                        date = cal[DATE]
                        birthdayFormatted = formatBirthday(year, month, date)
                    }
                }
            }
        }.let {
            return Birthday(birthdayFormatted, year, month, date, millis)
        }
    }

    /**
     * The banner is shown only while the category and store picker is unfinished and no
     * personalized profile is flagged.
     */
    fun isBannerVisible(): Boolean {
        val option = preferences.isCategoryAndStorePickerCompleted
        return !option && !FeatureFlagHelper.hasPersonalizedProfile()
    }

    fun canEditBirthday(): Boolean {
        return account.hasPassword() && FeatureFlagHelper.isMultipleLoginTypesEnabled()
    }

    /**
     * A null phone becomes empty. If the result is empty after stripping, "" is returned;
     * otherwise it is formatted US-style whatever the account's country.
     */
    fun getFormattedPhone(): String {
        var phone = PhoneNumberValidator.stripPlusForCountry(
            account.getPhoneNumber().orEmpty(),
            account.getCountry()
        )
        if (phone == null || phone.isEmpty()) {
            phone = ""
        } else {
            phone = SKPhoneNumberUtils.formatAsUsPhone(phone)
        }

        return phone
    }

    override fun onNotification(
        notificationType: String?,
        payload: HashMap<String, Any>?
    ) {
        // Either event ends the wait: both observers are removed, so the callback fires once for
        // each save that registered them.
        if (notificationType == "ProfileInfoUpdatedEvent" ||
            notificationType == "ProfileInfoUpdateFailEvent"
        ) {
            notificationCenter.removeObserverForEvent(this, "ProfileInfoUpdatedEvent")
            notificationCenter.removeObserverForEvent(this, "ProfileInfoUpdateFailEvent")

            onProfileUpdated.invoke()
        }
    }

    /**
     * Names and birthdate come from the cached profile and email and phone from the account, with
     * empty strings for missing names and email.
     */
    fun getAccountState(): UserProfileEntity {
        val profile = profileCache.profileInfo
        val firstname = profile?.firstName ?: ""
        val lastname = profile?.lastName ?: ""
        val email = account.getEmail() ?: ""

        val state = UserProfileEntity(
            firstName = firstname,
            lastName = lastname,
            isFacebookConnected = account.isFacebookConnected,
            isGooglePlusConnected = account.isGoogleConnected,
            email = email,
            phoneNumber = account.getPhoneNumber(),
            country = account.getCountry(),
            phoneNumberFormatted = getFormattedPhone(),
            phoneNumberHint = PLACEHOLDER_PHONE,
            birthday = profileCache.profileInfo?.birthdate,
            birthdayFormatted = getBirthday().birthdayFormatted,
            birthdayYear = getBirthday().year,
            birthdayMonth = getBirthday().month,
            birthdayDay = getBirthday().day,
            birthdayInMillis = getBirthday().millis,
            gender = profileCache.profileInfo?.gender,
            hasPassword = account.hasPassword(),
            enableMultipleLoginTypes = FeatureFlagHelper.isMultipleLoginTypesEnabled(),
            displayPasswordLabel2 = canEditBirthday()
        )

        return state
    }

    /**
     * newBirthday is the value sent to the server, while birthdayCal feeds the Braze user, so both
     * must describe the same date.
     */
    fun updateBirthday(
        newBirthday: String,
        birthdayCal: Calendar
    ) {
        onSaveBirthdayResult(BirthdaySaveResult.Loading)
        val request = UpdateUserAccountInfoRequestV2()
        request.birthdate = newBirthday

        pendingBirthdayRequest = request
        SKAPIRetrofit.updateUserAccountInfoV2(request, this)

        val braze = Braze.getInstance(context)
        // Braze is updated right after the request is sent, without waiting for its response;
        // Month.values() is indexed by Calendar's zero-based month, so 0 picks the first constant.
        braze.currentUser?.setDateOfBirth(
            birthdayCal.get(YEAR),
            Month.values()[birthdayCal.get(MONTH)],
            birthdayCal.get(DAY_OF_MONTH)
        )
    }

    /**
     * Overwrites the reused request with the form's values, replacing those of any earlier save.
     */
    fun saveProfile(userProfileUiState: UserProfileUiState) {
        profileUpdateRequest.firstName = userProfileUiState.firstName
        profileUpdateRequest.lastName = userProfileUiState.lastName
        profileUpdateRequest.email = userProfileUiState.email
        profileUpdateRequest.gender = userProfileUiState.gender

        onSaveProfileResult(ProfileSaveResult.Saving)

        // Registered only when the flag was on at construction; onNotification removes both
        // observers again.
        if (profileEventsEnabled) {
            notificationCenter.addObserver(
                this,
                "ProfileInfoUpdatedEvent",
                false
            )
            notificationCenter.addObserver(
                this,
                "ProfileInfoUpdateFailEvent",
                false
            )
        }

        SKAPIRetrofit.updateUserAccountInfoV2(profileUpdateRequest, this)
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // The key is ignored: every preference change pushes the current visibility, even when it
        // has not changed.
        onBannerVisibilityChanged.invoke(isBannerVisible())
    }

    companion object {
        /**
         * Passed as phoneNumberHint in getAccountState.
         */
        const val PLACEHOLDER_PHONE = "(123) 456-7890"
    }
}
