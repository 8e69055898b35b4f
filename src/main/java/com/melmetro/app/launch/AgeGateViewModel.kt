/*
 * Drives the age gate: each UI action publishes a step number through stepStates, and the two age
 * choices also send an account update whose birthdate is that many years before today. The nested
 * callback forwards responses to errorResponses, but only for the request object it was built
 * with. accountManager comes from casting the Application to SKApp at construction, so any other
 * Application type throws.
 */
package com.melmetro.app.launch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2
import com.melmetro.app.util.DateUtils
import app.api.FetchResultListener
import network.ApiResponse2

class AgeGateViewModel(application: Application) : AndroidViewModel(application) {
    private val continueTrigger = SingleLiveEvent<Unit>()
    val continueEvent: LiveData<Unit> = continueTrigger

    /**
     * Step numbers: 1 after Continue, 2 after the teen choice, 3 after the adult choice.
     */
    private val stepState = MutableLiveData<Int>()
    val stepStates: LiveData<Int> = stepState

    private val errorResponse = MutableLiveData<ApiResponse2>()
    val errorResponses: LiveData<ApiResponse2> = errorResponse

    private val accountManager = (application as SKApp).getUserAcct()

    private class AgeUpdateCallback(
        updateRequest: UpdateUserAccountInfoRequestV2,
        viewModel: AgeGateViewModel
    ) : FetchResultListener {
        private val viewModel: AgeGateViewModel
        private val updateRequest: UpdateUserAccountInfoRequestV2

        init {
            this.viewModel = viewModel
            this.updateRequest = updateRequest
        }

        override fun onResponse(request: IAPIObject?, response: ApiResponse2) {
            // This is a reference comparison, so only the exact request object given to this
            // callback is forwarded and any other request is dropped.
            if (request === updateRequest) {
                // Every response for that request is posted, whatever its content.
                viewModel.errorResponse.setValue(response)
            }
        }

        // Failures post nothing, so errorResponses keeps its previous value when the call fails.
        override fun onFailure(request: IAPIObject, response: ApiResponse2) {
        }
    }

    fun onContinueClicked() {
        stepState.setValue(1)
        continueTrigger.clearValue()
    }

    fun onAdultSelected() {
        stepState.setValue(3)
        // Example: 21 makes the birthdate sent the date DateUtils.dateYearsAgo returns for 21
        // years before now.
        var years = 21
        submitBirthdate(years)
    }

    fun onTeenSelected() {
        stepState.setValue(2)
        var years = 13
        submitBirthdate(years)
    }

    /**
     * Holds the last birthdate string sent, and stays empty until the first submit.
     */
    var birthdate: String = ""

    // Held here until the next submit: RetrofitUtils keeps its listeners weakly.
    private var updateCallback: AgeUpdateCallback? = null

    /**
     * Each call builds a fresh request and callback and replaces the stored callback, so only the
     * newest callback stays reachable from here.
     */
    fun submitBirthdate(years: Int) {
        val updateRequest = UpdateUserAccountInfoRequestV2()
        birthdate = DateUtils.dateYearsAgo(years)

        updateRequest.birthdate = (birthdate)
        updateCallback = AgeUpdateCallback(updateRequest, this)
        SKAPIRetrofit.updateUserAccountInfoV2(updateRequest, updateCallback)
    }

    companion object {
        const val ADULT_AGE: Int = 21
        const val TEEN_AGE: Int = 13
    }
}
