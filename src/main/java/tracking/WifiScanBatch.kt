package tracking

import yc.SensorSnapshot

class WifiScanBatch(
        timestamp: Long, // scan timestamp
        val wifi: List<WifiScanResult>
) {
    /**
     * Builds a new snapshot on every access.
     */
    val sensorSnapshot
        get() = SensorSnapshot(wifi = wifi)
}
