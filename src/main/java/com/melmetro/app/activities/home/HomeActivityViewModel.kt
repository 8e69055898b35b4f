/*
 * Holds home-screen state: an injected DeviceInfo2, the authenticator read from the app's
 * screenGlobals, and a loading flag that starts false and can only be switched on through
 * startLoading.
 */
package com.melmetro.app.activities.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.melmetro.app.application.SKApp
import com.melmetro.network.DeviceInfo2
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class HomeActivityViewModel @Inject constructor(
    application: Application,
    val deviceInfo: DeviceInfo2
) : AndroidViewModel(application) {
    /**
     * The cast needs the Application to be an SKApp, or construction fails with a
     * ClassCastException.
     */
    val authenticator = (application as SKApp).screenGlobals.authenticator

    private val loading = MutableStateFlow(false)
    /**
     * Callers get the flow as a read-only StateFlow, and no method here sets it back to false.
     */
    fun getLoading(): StateFlow<Boolean> {
        return loading
    }

    fun startLoading() {
        loading.value = true
    }
}
