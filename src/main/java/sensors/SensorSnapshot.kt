package sensors

import com.google.gson.annotations.SerializedName
import com.ixtaren.internal.api.types.GoogleMotionReading
import tracking.BeaconScanResult
import tracking.WifiScanResult

/**
 * One entry of a sensor trail: a location, a motion reading, a WiFi scan and/or a beacon scan.
 */
internal data class SensorSnapshot(
    @SerializedName("location")
    val locationSample: LocationSample? = null,
    @SerializedName("motion")
    val motionReading: GoogleMotionReading? = null,
    @SerializedName("wifi")
    val wifi: List<WifiScanResult>? = null,
    @SerializedName("beacons")
    val beacons: List<BeaconScanResult>? = null
) {

    /**
     * A copy that keeps only the kinds of data the settings allow.
     */
    fun build(gps: Boolean, motion: Boolean, wifi: Boolean, beacons: Boolean): SensorSnapshot =
        SensorSnapshot(
            locationSample = if (gps) locationSample else null,
            motionReading = if (motion) motionReading else null,
            wifi = if (wifi) this.wifi else null,
            beacons = if (beacons) this.beacons else null
        )
}
