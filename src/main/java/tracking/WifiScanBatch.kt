/*
 * Wraps one scan's Wi-Fi results so they can be handed on as a sensor snapshot.
 */
package tracking

import sensors.SensorSnapshot

class WifiScanBatch(
        timestamp: Long, // scan timestamp
        val wifi: List<WifiScanResult>
) {
    internal val sensorSnapshot
        get() = SensorSnapshot(wifi = wifi)
}
