/*
 * Holds the nearby-stores screen state and a separate network-load state as read-only StateFlows
 * backed by private mutable flows. On creation it starts collecting remote config values for where
 * the inline referral prompt and video ad sit, and reads the receipts flag once. loadNearbyStores
 * collects the repository flow, turns each Resource2 variant into store-list and loading/error
 * updates, and on a success fires the overlay callback at most once per view model.
 */
package com.melmetro.storelistscreens

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.enums.VideoEventListener
import com.melmetro.compose.network.NetworkLoadState
import com.melmetro.network.Resource2
import config.RemoteConfig
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NearbyViewModel @Inject constructor(
    val storeListRepository: StoreListRepository,
    val remoteConfig: RemoteConfig,
    val overlayManager: VideoEventListener
) : ViewModel() {

    val tag = "NearbyViewModel"

    private val _storeListState = MutableStateFlow(NearbyScreenState())
    val storeListState: StateFlow<NearbyScreenState> get() = _storeListState

    private val _networkState = MutableStateFlow(NetworkLoadState())
    val networkState: StateFlow<NetworkLoadState> get() = _networkState
    /**
     * Becomes true on the first success and never resets, so later successes or forced reloads do
     * not call onReady again.
     */
    var overlayShown = false

    init {
        loadRemoteConfig()
    }

    /** The collector of the last load; a new load cancels it, as its flow goes on from its own position. */
    private var nearbyStoresJob: Job? = null

    fun loadNearbyStores(force: Boolean = false) {
        // Cancelling before launching leaves one collector writing both flows, so an older flow
        // cannot overwrite a newer load's results.
        nearbyStoresJob?.cancel()
        nearbyStoresJob = viewModelScope.launch {
                storeListRepository.nearbyStoresFlow(force)
                    .collect {
                        when (it) {
                            is Resource2.Success -> {
                                // Ascending by distance, and ties keep the repository's order:
                                // distances 3.0, 1.2, 1.2 become 1.2, 1.2, 3.0.
                                val sortedData = it.data.sortedBy { it.lastKnownDistance }
                                _storeListState.value =
                                    _storeListState.value.copy(stores = sortedData)
                                // copy keeps any networkErrorCode set by an earlier Error, so only
                                // hasLoadingError tells whether the last result failed.
                                _networkState.value = _networkState.value.copy(
                                    isNetworkLoading = false,
                                    hasLoadingError = false
                                )
                                showOverlayOnce()
                            }
                            is Resource2.Empty -> {
                                // Empty is shown as still loading, not as an empty list, and the
                                // stores from the last success stay in place.
                                _networkState.value = _networkState.value.copy(
                                    isNetworkLoading = true,
                                    hasLoadingError = false
                                )
                            }

                            is Resource2.Initial -> {
                                _networkState.value = _networkState.value.copy(
                                    isNetworkLoading = false,
                                    hasLoadingError = false
                                )
                            }
                            is Resource2.Error -> {
                                _networkState.value = _networkState.value.copy(
                                    isNetworkLoading = false,
                                    hasLoadingError = true,
                                    networkErrorCode = it.errorCode
                                )
                            }
                            is Resource2.Loading -> Unit
                        }
                    }
        }

    }

    private fun loadRemoteConfig() {
        // Each collector runs until viewModelScope is cancelled, and update re-applies its copy if
        // another writer changed the state in between.
        viewModelScope.launch {
            remoteConfig.getInviteNearbyTabInitialOffset().collect { page ->
                _storeListState.update { it.copy(referralsInlinePromptIndex = page) }
            }
        }
        viewModelScope.launch {
            remoteConfig.getInlineVideoOffset().collect { pageSize ->
                _storeListState.update { it.copy(videoAdIndex = pageSize) }
            }
        }
        // Read once at creation and not collected, so a later change to this flag does not reach
        // the screen.
        _storeListState.update { it.copy(receiptsFeatureEnabled = remoteConfig.isReceiptsV2Enabled()) }
    }

    private fun showOverlayOnce() {
        if (!overlayShown) {
            overlayShown = true
            overlayManager.onReady()
        }
    }

}
