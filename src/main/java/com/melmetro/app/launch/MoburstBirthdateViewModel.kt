/*
 * Holds the birthdate form: three string inputs, a validity flag, and the request that saves the
 * birthdate. Each change to any input makes dateValid recompute full-date validity.
 * submitBirthdate force-parses all three inputs, so it expects dateValid to be true first. It
 * publishes the parsed birthdate in milliseconds, then branches on DateUtils' minimum-age check.
 * Below the minimum it only clears the submit event; otherwise it marks submitting, sends the
 * update request and sets the date of birth on the current Braze user. Results arrive through
 * FetchResultListener and reach responses only when they belong to the latest request.
 */
package com.melmetro.app.launch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.api.FetchResultListener
import dagger.hilt.android.lifecycle.HiltViewModel
import com.braze.Braze
import com.melmetro.app.account.UserAccount
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2
import com.melmetro.app.util.DateUtils
import javax.inject.Inject
import network.ApiResponse2

@HiltViewModel
class MoburstBirthdateViewModel @Inject constructor(application: Application) : AndroidViewModel(application), 
FetchResultListener {
    /**
     * Field-injected and only read in submitBirthdate.
     */
    @Inject lateinit var appboy: Braze

    companion object {
        /**
         * The bounds are inclusive, and day 31 is allowed for every month here; month-specific
         * lengths are left to DateUtils.isValidDate.
         */
        private const val minDay = 1
        private const val maxDay = 31
        private const val minMonth = 1
        private const val maxMonth = 12

        private const val minYear = 1900
        /**
         * A valid year must be exactly this many characters, so "85" is rejected even though it
         * parses.
         */
        private const val yearLength = 4
    }

    val monthInput = MutableLiveData<String>()
    val dayInput = MutableLiveData<String>()
    val yearInput = MutableLiveData<String>()

    /**
     * Has no value until the first input changes.
     */
    val dateValid = MediatorLiveData<Boolean>()

    /**
     * Emits (null) once when the user is below the minimum age, in place of the request.
     */
    val submitEventSource = SingleLiveEvent<Unit>()
    val submitEvents: LiveData<Unit> = submitEventSource

    val birthdateMillisSource = MutableLiveData<Long>()
    val birthdateMillis: LiveData<Long> = birthdateMillisSource

    /**
     * Replaced on every send, and onResponse compares by identity, so a reply to an earlier
     * request is dropped.
     */
    private var updateRequest: UpdateUserAccountInfoRequestV2 = UpdateUserAccountInfoRequestV2()

    private val responseSource = MutableLiveData<ApiResponse2>()
    val responses: LiveData<ApiResponse2> = responseSource

    var submitting = MutableLiveData(false)

    val account: UserAccount

    init {
        val skApplication: SKApp = application as SKApp
        account = skApplication.getUserAcct()

        dateValid.addSource(monthInput) { dateValid.setValue(isBirthdateValid()) }
        dateValid.addSource(dayInput) { dateValid.setValue(isBirthdateValid()) }
        dateValid.addSource(yearInput) { dateValid.setValue(isBirthdateValid()) }
    }

    override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {} 

    /**
     * postValue can be called off the main thread.
     */
    override fun onResponse(request: IAPIObject?, response: ApiResponse2) {
        if (request === updateRequest) {
            responseSource.postValue(response)
        }
    }

    /**
     * A blank field is not reported as invalid, so no error shows before typing. Non-numeric text
     * becomes 0 and is reported: "ab" gives 0, and 0 < 1, so the result is true.
     */
    val isDayInvalid: Boolean
        get() {
            val dayString = dayInput.value
            if (dayString == null || dayString.isEmpty()) {
                return false
            }
    
            val day = if (dayString.toIntOrNull() != null) dayString.toInt() else 0
            return !(day >= minDay && day < maxDay + 1)
        }

    /**
     * Unlike isDayInvalid, a blank or non-numeric entry is not valid here, so for blank input both
     * checks are false.
     */
    fun isDayValid(): Boolean {
        val enteredDay: Int? = dayInput.value?.toIntOrNull()
        return enteredDay != null && enteredDay in minDay..maxDay
    }

    val isMonthInvalid: Boolean
        get() {
            val monthString = monthInput.value
            if (monthString == null || monthString.isEmpty()) {
                return false
            }
    
            val month = if (monthString.toIntOrNull() != null) monthString.toInt() else 0
            return !(month >= minMonth && month < maxMonth + 1)
        }

    fun isMonthValid(): Boolean {
        val enteredMonth: Int? = monthInput.value?.toIntOrNull()
        return enteredMonth != null && enteredMonth in minMonth..maxMonth
    }

    /**
     * A partly typed year is flagged at once: "19" gives 19, which is below 1900, so the result is
     * true.
     */
    val isYearInvalid: Boolean
        get() {
            val yearString = yearInput.value
            if (yearString == null || yearString.isEmpty()) {
                return false
            }
    
            val year = if (yearString.toIntOrNull() != null) yearString.toInt() else 0
            return year > DateUtils.getCurrentYear() || year < minYear ||
                    yearString.length < yearLength
        }
    
    /**
     * For example, "1985" passes while the current year is at least 1985, and "1899" fails the
     * lower bound.
     */
    fun isYearValid(): Boolean {
        val yearString = yearInput.value

        // Year must be at least the min year and no later than the current year.
        var isValidInt: Boolean = false
        var isUserAtLeastMinAge: Boolean = false
        if (!(yearString == null || yearString.isEmpty()) && yearString.length == yearLength && yearString.toIntOrNull() != null) {
            isValidInt = (yearString.toInt() >= minYear && yearString.toInt() <= DateUtils.getCurrentYear())
            isUserAtLeastMinAge = true
        }
        return isValidInt && isUserAtLeastMinAge
    }

    // Each part must be in range and the three parts must form a valid date.
    fun isBirthdateValid(): Boolean {
        // The && chain short-circuits, so the !! parses run only after all three part checks have
        // confirmed numeric values.
        return isMonthValid() && isDayValid() && isYearValid() && DateUtils.isValidDate(
            dayInput.value!!.toInt(), monthInput.value!!.toInt(), yearInput.value!!.toInt()
        )
    }

    fun submitBirthdate() {
        // The !! conversions throw on a null or non-numeric input.
        val dateString =
            DateUtils.formatDateParts(yearInput.value!!.toInt(), monthInput.value!!.toInt(), dayInput.value!!.toInt())
        val birthdate = DateUtils.parseDate(dateString)
        // If parsing fails, no millis are published, but the age check and request still go ahead.
        if (birthdate != null) {
            birthdateMillisSource.postValue(birthdate.time)
        }

        var isAboveMin = (
            DateUtils.isOlderThanMinAge(
                dayInput.value!!.toInt(),
                monthInput.value!!.toInt(), yearInput.value!!.toInt(),
                account
            )
        )

        if (!isAboveMin) {
            // The underage path sends no request and does not set submitting.
            submitEventSource.clearValue()
        } else {
            // setValue must run on the main thread, unlike the postValue calls elsewhere.
            submitting.value = true
            sendUpdateRequest()

            val braze = appboy.currentUser
            // Subtracting 1 maps month 1..12 to enum index 0..11, so March (3) gives index 2. If
            // there is no current user, nothing is set.
            braze?.setDateOfBirth(
                yearInput.value!!.toInt(), com.braze.enums.Month.values()[monthInput.value!!.toInt() - 1],
                dayInput.value!!.toInt()
            )
        }
    }

    private fun sendUpdateRequest() {
        // A fresh object each time gives onResponse's identity check something to match only
        // against the newest request.
        updateRequest = UpdateUserAccountInfoRequestV2()

        updateRequest.birthdate = DateUtils.formatDateParts(
            yearInput.value!!.toInt(), monthInput.value!!.toInt(),
            dayInput.value!!.toInt()
        )

        // This view model is passed as the listener, so the result comes back through onResponse.
        SKAPIRetrofit.updateUserAccountInfoV2(updateRequest, this)
    }
}
