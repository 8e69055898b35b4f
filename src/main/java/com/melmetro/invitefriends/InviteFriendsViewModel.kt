/*
 * Supplies the invite-friends screen with three read-only StateFlows: the promo code with its
 * invite link and loading flag, the sorted list of invited friends, and invite stats from remote
 * config. Stats collection starts in init, while the friend list and promo code load only when
 * getInvitedFriends and getPromoCode are called. Each collection runs in viewModelScope on the
 * injected dispatcher, so it ends when the ViewModel is cleared. For the promo code, the state
 * moves from loading, to the code alone, and then to the code with its link, or it falls back to
 * no code.
 */
package com.melmetro.invitefriends

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.network.Resource2 as Resource
import dagger.hilt.android.lifecycle.HiltViewModel
import app.pelnono.PelnoNoKicksAmountLayer
import app.lookbook.model.InvitedFriend
import app.invite.link.InviteLinkResult
import app.invite.link.InviteLinkService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import config.RemoteConfig

@HiltViewModel
class InviteFriendsViewModel @Inject constructor(
    val repository: InviteFriendsRepository,
    val attribution: InviteLinkService,
    val remoteConfig: RemoteConfig,
    @MainDispatcher val backgroundDispatcher : CoroutineDispatcher
) : ViewModel() {

    private val _promoCodeState = MutableStateFlow(InviteFriendsScreenState())
    val promoCodeState: StateFlow<InviteFriendsScreenState>
        get() = _promoCodeState

    private val _invitedFriends = MutableStateFlow<List<InvitedFriend>>(emptyList())
    val invitedFriendsList: StateFlow<List<InvitedFriend>>
        get() = _invitedFriends

    private val _inviteStats = MutableStateFlow(PelnoNoKicksAmountLayer())
    val inviteStats: StateFlow<PelnoNoKicksAmountLayer>
        get() = _inviteStats

    fun getInvitedFriends() {
        // Each call starts its own collector, and every collector writes to the same list flow.
        viewModelScope.launch(backgroundDispatcher) {
            repository.getInvitedFriends().collect { resource ->
                when (resource) {
                    is Resource.Loading -> {
                    }
                    is Resource.Error -> {
                    }
                    is Resource.Success -> {
                        // A null payload becomes an empty list. Loading and Error keep the last
                        // published list.
                        _invitedFriends.value = resource.data?.sortedWith(InvitedFriendsSorter()) ?: emptyList()
                    }
                    else -> {
                    }
                }
            }
        }
    }

      init {
          // The collector runs from construction for the ViewModel's whole lifetime, so
          // inviteStats follows remote config updates.
          viewModelScope.launch(backgroundDispatcher) {
            remoteConfig.getPelnoNoKicksAmountLayer().collect {
                _inviteStats.value = it
            }
          }
      }

    fun getPromoCode() {
        viewModelScope.launch(backgroundDispatcher) {
            repository.getPromoCode().collect { promoCodeResult ->
                when (promoCodeResult) {
                    is Resource.Loading -> {
                        // A new loading state also clears any earlier code and link.
                        _promoCodeState.value = InviteFriendsScreenState(
                            promoCode = null,
                            promoCodeLoading = true
                        )
                    }
                    is Resource.Success -> {
                        val promoCode = promoCodeResult.data
                        // The code is published before the link is requested, so observers first
                        // see the code without a link.
                        _promoCodeState.value = InviteFriendsScreenState(
                            promoCode = promoCode,
                            promoCodeLoading = false
                        )
                        if (promoCode != null) {
                            // A link is requested only for a non-null code. A null code leaves the
                            // state with no code and loading false.
                            val res = attribution.generateInviteLinkUrl(promoCode = promoCode)

                            if (res is InviteLinkResult.Success){
                                _promoCodeState.value = InviteFriendsScreenState(
                                    promoCode = promoCodeResult.data,
                                    promoCodeLink = res.link,
                                    promoCodeLoading = false
                                )
                            }
                            // On failure the code is dropped as well, so the screen gets neither
                            // the code nor the link. Any other result keeps the code-only state
                            // set above.
                            if (res is InviteLinkResult.Failure){
                                _promoCodeState.value = InviteFriendsScreenState(
                                    promoCode = null,
                                    promoCodeLoading = false
                                )
                            }
                        }
                    }

                    is Resource.Error -> {
                        // An error resets the state completely and drops any code or link shown
                        // before.
                        _promoCodeState.value = InviteFriendsScreenState(
                            promoCode = null,
                            promoCodeLoading = false
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
