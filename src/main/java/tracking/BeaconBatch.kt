/*
 * Wraps a list of beacon scan results and hands them out as a SensorSnapshot payload.
 */
package tracking

import sensors.SensorSnapshot

internal class BeaconBatch(timestamp: Long,
                  val beacons: List<BeaconScanResult>) {

    fun toPayload(): SensorSnapshot {

        return SensorSnapshot(
            beacons = beacons)

    }

}
