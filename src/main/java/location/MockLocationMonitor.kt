/*
 * Publishes whether the device location should be treated as mocked. updateMockLocationState reads
 * the location once, then collects the spoofing-allowed setting and recomputes the StateFlow on
 * each emitted value. The call suspends for as long as that collection runs. The flow holds false
 * until the first emission.
 */
package location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Build
import com.melmetro.app.util.AppType
import com.melmetro.app.util.AppTypeValue
import com.melmetro.datastore.MelmetroDataStore
import com.melmetro.datastore.stores.locationSpoofingAllowedFlow
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import dagger.hilt.android.qualifiers.ApplicationContext

/**
 * Class responsible for monitoring changes to GPS mock location state.
 */
class MockLocationMonitor @Inject constructor(
    val dataStore: MelmetroDataStore,
    val locationInfo: LocationInfo2,
    @ApplicationContext val context: Context,
) {
    private val mockLocationState = MutableStateFlow(false)

    fun getMockLocationFlow(): StateFlow<Boolean> = mockLocationState

    @SuppressLint("NewApi") // We do a version check here
    fun Location.isMockLocation(): Boolean {
        // isMock exists from API 31 (S), and older versions use the deprecated isFromMockProvider.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isMock
        } else {
            @Suppress("DEPRECATION")
            isFromMockProvider
        }
    }

    suspend fun updateMockLocationState() {
        // By default, if we don't have a location, mocking location is true.
        val isMockLocation = locationInfo.getLocationState().location?.isMockLocation() ?: true
        // Like the mock flag, this is computed once per call and captured by the collector.
        val isRelease = AppType.currentType == AppTypeValue.RELEASE
        dataStore.locationSpoofingAllowedFlow.collect(
            MockLocationCollector(isRelease, this, isMockLocation),
        )
    }

    private class MockLocationCollector(
        private val isRelease: Boolean,
        private val owner: MockLocationMonitor,
        private val isMockLocation: Boolean,
    ) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            // The location spoofing setting is ignored for release builds.
            val locationSpoofingEnabled = value && !isRelease
            // For example, a debug build with a mocked location and spoofing allowed gives false,
            // while the same in a release build gives true.
            owner.mockLocationState.value = isMockLocation && !locationSpoofingEnabled
        }
    }
}
