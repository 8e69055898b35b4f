package tracking

import payload.Payload

/**
 * The timestamp is accepted but not stored or put in the payload.
 */
internal class BeaconBatch(timestamp: Long,
                  val beacons: List<BeaconScanResult>) {

    fun toPayload(): Payload {

        return Payload(
            beacons = beacons)

    }

}
