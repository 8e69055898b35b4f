/*
 * Keeps the user menu screen's state. On creation it collects the repository's invited-friends
 * count in the view model's scope and writes each value into a state flow the screen reads. It
 * also builds a layer object from the app configuration whenever asked.
 */
package com.melmetro.app.more

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.pelnono.PelnoNoKicksAmountLayer
import bonuslayer.buildPelnoNoKicksAmountLayer
import com.melmetro.app.application.AppConfig
import com.melmetro.invitefriends.InviteFriendsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the User Menu screen.
 */
@HiltViewModel
class UserMenuViewModel @Inject constructor(
    val inviteFriendsRepository: InviteFriendsRepository
) : ViewModel() {

    data class UserMenuState(
        val invitedFriendsCount: Int = 0
    )

    /**
     * Reports a count of 0 until the repository's first emission. Only this class writes it;
     * uiState exposes it read-only.
     */
    private val _uiState = MutableStateFlow(UserMenuState())
    val uiState: StateFlow<UserMenuState>
        get() = _uiState

    init {
        // Observe invited friends count from repository
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled when the view model is cleared.
            // Each count replaces the old one through copy, which keeps any other state fields.
            inviteFriendsRepository.getInvitedFriendsCount()
                .collect { count ->
                    _uiState.value = _uiState.value.copy(invitedFriendsCount = count)
                }
        }
    }

    /**
     * Creates the PelnoNoKicksAmountLayer from the current app configuration.
     */
    fun getAppSession(): PelnoNoKicksAmountLayer {
        // Builds a new layer on every call from the AppConfig singleton; nothing is cached here.
        return buildPelnoNoKicksAmountLayer(AppConfig.getInstance())
    }
}
