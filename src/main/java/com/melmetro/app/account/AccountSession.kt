package com.melmetro.app.account

import app.api.FetchResultListener
import com.melmetro.app.fetchers.api.IAPIObject
import com.melmetro.app.fetchers.api.SKAPIRetrofit
import com.melmetro.app.fetchers.api.skapi.FirstUsePopularStoreDetail
import com.melmetro.app.fetchers.api.skapi.GetUserPersonalizationScreensRequest
import com.melmetro.app.fetchers.api.skapi.GetUserPersonalizationScreensResponse
import com.melmetro.app.util.NotificationCenter
import network.ApiResponse2

/**
 * The account's personalization state for the first-use screens: the popular stores the server
 * suggests and a button URL that the first-use store picker opens once.
 */
class AccountSession(private val notificationCenter: NotificationCenter) : FetchResultListener {

    private var pendingRequest: GetUserPersonalizationScreensRequest? = null
    private var lastResponse: GetUserPersonalizationScreensResponse? = null
    private var popularStores: List<FirstUsePopularStoreDetail>? = null
    private var buttonUrl: String? = null

    fun getPopularStores(): List<FirstUsePopularStoreDetail>? = popularStores

    fun getButtonUrl(): String? = buttonUrl

    fun setButtonUrl(url: String?) {
        buttonUrl = url
    }

    /**
     * Asks the server for the personalization screens; EVENT_PERSONALIZATION_SCREENS is posted when
     * the answer is in.
     */
    fun fetchPersonalizationScreens() {
        val request = GetUserPersonalizationScreensRequest()
        pendingRequest = request
        SKAPIRetrofit.getUserPersonalizationScreens(request, this)
    }

    /** Takes over the popular stores of the last answer. */
    fun handlePersonalizationScreensResponse() {
        val response = lastResponse ?: return
        popularStores = response.popularStoreDetails
    }

    override fun onFailure(request: IAPIObject?, response: ApiResponse2?) {
    }

    override fun onResponse(request: IAPIObject?, response: ApiResponse2?) {
        if (request !== pendingRequest) {
            return
        }
        pendingRequest = null
        val data = response?.data
        if (response != null && response.success && data is GetUserPersonalizationScreensResponse) {
            lastResponse = data
        }
        notificationCenter.postNotification(EVENT_PERSONALIZATION_SCREENS)
    }

    companion object {
        const val EVENT_PERSONALIZATION_SCREENS = "getUserPersonalizationScreensRequest"
    }
}
