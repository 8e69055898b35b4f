/*
 * Turns one recorded location reading, with its trigger, optional Wi-Fi scan, optional motion
 * reading, wake-up source and location permission state, into a sensor snapshot. Only the
 * location, Wi-Fi, motion, wake-up source and permission reach the snapshot; the trigger and used
 * flag are carried but not read here.
 */
package tracking

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import sensors.LocationSample
import sensors.SensorSnapshot

internal data class LocationHistoryPoint(val location: FoursquareLocation,
                                         val trigger: String?,
                                         val wifi: List<WifiScanResult>?,
                                         val motionReading: GoogleMotionReading?,
                                         val used: Boolean,
                                         val wakeupSource: BackgroundWakeupSource,
                                         val locationAuth: LocationAuthorization) {

    /**
     * Builds a LocationSample from the location's fields plus the wake-up source and permission
     * state. Altitude becomes null when the location reports none, so a missing altitude is not
     * read as zero.
     */
    fun toSensorSnapshot(): SensorSnapshot {
        return SensorSnapshot(
                locationSample = LocationSample(
                        lat = location.lat,
                        lng = location.lng,
                        accuracy = location.accuracy,
                        speed = location.speed,
                        heading = location.heading,
                        time = location.time,
                        backgroundWakeupSource = wakeupSource,
                        locationAuth = locationAuth,
                        altitude = if (location.hasAltitude()) location.altitude else null
                ),
                motionReading = motionReading,
                wifi = wifi
        )
    }
}
