/*
 * Hilt-provided ViewModel for the scan screen that records each scan by incrementing a per-session
 * counter in the data store.
 */
package com.melmetro.app.products.scanning

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import location.MockLocationMonitor
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.incrementSessionScanCount
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class ScanScreenViewModel @Inject constructor(
    val dataStore: MelmetroDataStore,
    val mockLocationDetector: MockLocationMonitor,
) : ViewModel() {

    /**
     * Returns at once. The write runs on the Default dispatcher and is cancelled if the ViewModel
     * is cleared before it finishes.
     */
    fun incrementSessionScanCount() {
        viewModelScope.launch(Dispatchers.Default) {
            dataStore.incrementSessionScanCount()
        }
    }

}
