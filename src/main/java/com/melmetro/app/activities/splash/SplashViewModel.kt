/*
 * Decides where the app goes after the splash screen and exposes that choice and any error as two
 * StateFlows. Routing starts in onCreate, so the view model must be registered as a lifecycle
 * observer, and route may call hasLaunchSession, which needs attachAppLaunchController to have run
 * first. When no local decision is possible, route either creates a guest account or loads the
 * first-use config in viewModelScope on the injected dispatcher. Each response is handled by an
 * inner collector: a guest-account success re-runs route, a first-use success sets a Screen
 * destination, and either error writes a message and icon into uiState.
 */
package com.melmetro.app.activities.splash

import android.util.Log
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import errors.NetworkErrorMessages
import com.melmetro.app.account.UserAccountHolder
import com.melmetro.app.application.AppLaunchController
import com.melmetro.app.application.AppPreferences
import com.melmetro.app.launch.FirstUseControllerV2
import com.melmetro.common.coroutines.MainDispatcher
import com.melmetro.network.NetworkResource
import com.melmetro.network.Resource2
import com.melmetro.network.dto.splashscreen.CreateGuestDto
import com.melmetro.network.dto.splashscreen.FirstUseDto
import app.analytics.AnalyticsTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Warning

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val userAccountRepository: UserAccountHolder,
    private val splashScreenRepository: SplashScreenRepository,
    private val appPrefs: AppPreferences,
    private val firstUseControllerV2: FirstUseControllerV2,
    private val networkErrorMessages: NetworkErrorMessages,
    @MainDispatcher val dispatcher: CoroutineDispatcher,
) : ViewModel(), DefaultLifecycleObserver {

    /**
     * lateinit, so reading it before attachAppLaunchController throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appLaunchController: AppLaunchController
    fun attachAppLaunchController(appLaunchController: AppLaunchController) {
        this.appLaunchController = appLaunchController
    }

    val tag: String = "SplashViewModel"

    /**
     * Holds the error message, error flag and icon shown when a network step fails.
     */
    private val uiState: MutableStateFlow<SplashScreenState> = MutableStateFlow(SplashScreenState())
    /**
     * Stays null until route or a collector has chosen a destination.
     */
    private val navigationState: MutableStateFlow<SplashState?> = MutableStateFlow(null)

    val uiStateFlow: StateFlow<SplashScreenState> get() = uiState

    /**
     * Starts the trace and runs the first routing pass when the observed owner is created.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        AnalyticsTracker.newRelic.startTrace("Splash Screen")
        route()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        AnalyticsTracker.newRelic.stopTrace("Splash Screen")
        super.onDestroy(owner)
    }

    /**
     * Re-runs the whole decision, for example after a failed network step left an error in
     * uiState.
     */
    fun refresh() {
        route()
    }

    val navigationStateFlow: StateFlow<SplashState?> get() = navigationState

    // Picks the next step from the account, preference and launch state.
    private fun route() {
        // When logged in, first use is marked done and both profile cases lead to Authenticated.
        if (userAccountRepository.userAccountDataSource.isLoggedInCheck()) {
            firstUseControllerV2.completeFirstUseByCode()
            if (userAccountRepository.profileInfo.profile != null) {
                navigationState.value = SplashState.Authenticated
            } else {
                navigationState.value = SplashState.Authenticated
            }
        } else if (appPrefs.isFirstUseCompleted()) {
            navigationState.value = SplashState.Unauthenticated
        } else if (!userAccountRepository.userAccountDataSource.hasAccount()) {
            createGuestAccount()
        } else if (hasLaunchSession()) {
            navigationState.value = SplashState.Unauthenticated
        } else {
            // Only reached with an account, first use not done and no launch URI match.
            requestFirstUseInfo()
        }
    }

    private fun requestFirstUseInfo() {
        viewModelScope.launch(dispatcher) {
            val resource = splashScreenRepository.fetchFirstUseInfo()
            resource.asFlow().collect(FirstUseCollector())
        }
    }

    private fun createGuestAccount() {
        viewModelScope.launch(dispatcher) {
            val resource = splashScreenRepository.createGuest()
            resource.asFlow().collect(CreateGuestCollector())
        }
    }

    /**
     * True only when the current launch state has a matching URI; needs appLaunchController
     * attached.
     */
    fun hasLaunchSession(): Boolean {
        return appLaunchController.getLaunchState().getMatchingUri() != null
    }

    private inner class CreateGuestCollector : FlowCollector<Resource2<CreateGuestDto>> {
        override suspend fun emit(value: Resource2<CreateGuestDto>) {
            // After the guest account is applied, route runs again so the next branch is picked
            // from the updated account state.
            if (value is Resource2.Success<CreateGuestDto>) {
                userAccountRepository.userAccountDataSource.applyGuestAccount(value.data)
                route()
            } else if (value is Resource2.Error<CreateGuestDto>) {
                Log.e(tag, "Create guest error.")
                // The message is looked up from the error code, and the icon depends on the error
                // text and code.
                uiState.update { it.copyState(
                    networkErrorMessages.messageFor(value.errorCode),
                    isOnError = true,
                    errorIcon = toErrorIcon(value)
                ) }
            }
        }
    }

    /**
     * A message containing "Invalid country" gives the globe icon even with code 401; otherwise
     * 401 gives the lock icon, and any other error gives null, so no icon.
     */
    private fun toErrorIcon(errorResource: Resource2.Error<CreateGuestDto>): ImageVector? {
        return if (errorResource.message?.contains("Invalid country") == true) {
            Icons.Default.Public
        } else {
            if (errorResource.errorCode == 401) {
                Icons.Default.Lock
            } else {
                null
            }
        }
    }

    private inner class FirstUseCollector : FlowCollector<Resource2<FirstUseDto>> {
        override suspend fun emit(value: Resource2<FirstUseDto>) {
            // The config is handed to the controller and first use begun before any navigation is
            // set.
            if (value is Resource2.Success<FirstUseDto>) {
                firstUseControllerV2.onFirstUseLoaded(value.data)
                firstUseControllerV2.beginFirstUse()
                // Only the first listed screen is used; an empty list gives Screen with a null
                // link.
                val firstScreenUri = value.data.firstUseScreens.firstOrNull()
                if (firstScreenUri != null) {
                    navigationState.value = SplashState.Screen(firstUseControllerV2.parseScreenUrl(firstScreenUri))
                } else {
                    navigationState.value = SplashState.Screen()
                }
            } else if (value is Resource2.Error<FirstUseDto>) {
                Log.e(tag, "Request first use error.")
                // First-use failures always show the warning icon, whatever the error code.
                uiState.update { it.copyState(
                    networkErrorMessages.messageFor(value.errorCode),
                    isOnError = true,
                    errorIcon = Icons.Default.Warning
                ) }
            }
        }
    }
}
