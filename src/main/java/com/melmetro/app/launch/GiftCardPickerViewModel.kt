/*
 * Handles a reward choice on the gift-card picker: it passes the chosen reward id and
 * SELECTION_DELAY_MS to the shared ProfileInfoManager, then publishes the id once through
 * selectedRewardId.
 */
package com.melmetro.app.launch

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melmetro.app.application.ProfileInfoManager
import com.melmetro.app.application.SKApp
import com.melmetro.app.fetchers.api.skapi.FirstUseGiftCardPickerDetail
import network.ApiResponse2

class GiftCardPickerViewModel(application: Application) : AndroidViewModel(application) {

    private val mutableEvents = MutableLiveData<ApiResponse2?>()
    val events: LiveData<ApiResponse2?> = mutableEvents
    /**
     * Requires the Application to be an SKApp; any other type makes this cast throw.
     */
    var profileInfo: ProfileInfoManager = (application as SKApp).screenGlobals.profileInfo
    val selectedRewardId: SingleLiveEvent<String?> = SingleLiveEvent()

    fun onRewardSelected(detail: FirstUseGiftCardPickerDetail) {
        profileInfo.selectReward(detail.rewardId, SELECTION_DELAY_MS)
        // postValue lets this be called off the main thread, and observers receive the id on a
        // later main-thread pass.
        selectedRewardId.postValue(detail.rewardId)
    }

    companion object {
        const val SELECTION_DELAY_MS = 1_250L
    }
}
