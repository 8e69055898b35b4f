package sensors

import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.LocationAuthorization

/**
 * One location of a sensor snapshot, with what woke the SDK and the permission held.
 */
data class LocationSample(
    val lat: Double,
    val lng: Double,
    val accuracy: Double,
    val speed: Float,
    val heading: Float,
    val time: Long,
    val backgroundWakeupSource: BackgroundWakeupSource,
    val locationAuth: LocationAuthorization,
    val altitude: Double?
)
