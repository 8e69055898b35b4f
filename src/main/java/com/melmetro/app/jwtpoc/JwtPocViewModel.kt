/*
 * Mirrors the stored JWT access and refresh tokens into an observable state, and exposes actions
 * that create, refresh or clear tokens and call a test endpoint. Only the collector in init writes
 * _state; the actions never touch it directly. Each action launches on the IO dispatcher in
 * viewModelScope, so it is cancelled when the ViewModel is cleared.
 */
package com.melmetro.app.jwtpoc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.jwtAccessTokenFlow
import com.melmetro.datastore.stores.jwtRefreshTokenFlow
import com.melmetro.network.jwt.JwtAuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber

@HiltViewModel
class JwtPocViewModel
@Inject constructor(
    val dataStore: MelmetroDataStore,
    val repository: JwtAuthRepository,
    private val testRepository: TestRepository
) : ViewModel() {
    data class JwtPocState(
        val accessToken: String? = null,
        val refreshToken: String? = null,
    )

    val tag = "JwtPocViewModel"
    private val _state = MutableStateFlow(JwtPocState())

    // Read-only view of _state for observers.
    val state: StateFlow<JwtPocState>
        get() = _state
    val apiResponse = MutableStateFlow<Response<*>?>(null)

    init {
        viewModelScope.launch(Dispatchers.IO) {
            // combine emits only after both flows have emitted once, then again whenever either
            // changes; a null token becomes a null field in the state.
            combine(dataStore.jwtAccessTokenFlow(), dataStore.jwtRefreshTokenFlow()) { accessToken, refreshToken ->
                JwtPocState(accessToken, refreshToken)
            }.collect {
                _state.value = it
            }
        }
    }

    fun createAuthTokens() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.createAuthTokens()
        }
    }

    fun refreshAuthTokens() {
        viewModelScope.launch(Dispatchers.IO) {
            // Refreshes once with the current refresh token, if there is one
            dataStore.jwtRefreshTokenFlow()
                .first {
                    // The predicate always returns true, so first stops collecting after the first
                    // emitted value. A null value skips the call but still ends collection.
                    it?.let {
                        repository.refreshAuthTokens(it)
                    }
                    true
                }
        }
    }

    fun clearTokens() {
        viewModelScope.launch(Dispatchers.IO) {
            repository.clearAuthTokens()
        }
    }

    fun testApi() {
        viewModelScope.launch(Dispatchers.IO) {
            val response = testRepository.fetchFriendsTest()
            Timber.tag(tag).i("testApi: $response")
            // Holds only the latest response; concurrent calls overwrite each other in order of
            // completion.
            apiResponse.value = response
        }
    }

}
