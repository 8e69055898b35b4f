/*
 * Holds one beacon sighting, and Gson serializes its fields under the names given in each
 * SerializedName annotation, so renaming a property keeps the JSON key the same. Only rssi can be
 * read from outside, while the other fields are private and are seen only through serialization,
 * equality and toString. equals and hashCode compare all eleven fields, so two sightings that
 * differ only in timestamp count as different objects.
 */
package tracking

import com.google.gson.annotations.SerializedName

internal class BeaconScanResult(
    @field:SerializedName(value = "beaconType")
    private val beaconType: String,
    @field:SerializedName(value = "manufacturer")
    private val manufacturer: Int,
    @field:SerializedName(value = "txPower")
    private val txPower: Int,
    @field:SerializedName(value = "rssi")
    val rssi: Int,
    @field:SerializedName(value = "timestamp")
    private val timestamp: Long,
    @field:SerializedName(value = "uuid")
    private val uuid: String?,
    @field:SerializedName(value = "major")
    private val major: String?,
    @field:SerializedName(value = "minor")
    private val minor: String?,
    @field:SerializedName(value = "namespaceId")
    private val namespaceId: String?,
    @field:SerializedName(value = "instanceId")
    private val instanceId: String?,
    @field:SerializedName(value = "url")
    private val url: String?) {

    companion object {
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BeaconScanResult) return false
        if (beaconType != other.beaconType) return false
        if (manufacturer != other.manufacturer) return false
        if (txPower != other.txPower) return false
        if (rssi != other.rssi) return false
        if (timestamp != other.timestamp) return false
        if (uuid != other.uuid) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (namespaceId != other.namespaceId) return false
        if (instanceId != other.instanceId) return false
        if (url != other.url) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the usual fold with a multiplier of 31: a null String adds 0, and timestamp uses
        // Long.hashCode, which mixes its high and low 32 bits.
        var result = beaconType.hashCode()
        result = 31 * result + manufacturer
        result = 31 * result + txPower
        result = 31 * result + rssi
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        result = 31 * result + (major?.hashCode() ?: 0)
        result = 31 * result + (minor?.hashCode() ?: 0)
        result = 31 * result + (namespaceId?.hashCode() ?: 0)
        result = 31 * result + (instanceId?.hashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BeaconScanResult(beaconType=$beaconType, manufacturer=$manufacturer, txPower=$txPower, rssi=$rssi, " +
                "timestamp=$timestamp, uuid=$uuid, major=$major, minor=$minor, namespaceId=$namespaceId, instanceId=$instanceId, url=$url)"
    }

}
