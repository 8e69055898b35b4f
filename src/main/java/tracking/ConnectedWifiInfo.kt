/*
 * Holds a network id, SSID, BSSID and integer IP address, with equality, hashing and toString
 * built from all four fields so that instances compare by value.
 */
package tracking

internal class ConnectedWifiInfo(
    val networkId: Int,
    val ssid: String?,
    val bssid: String?,
    val ipAddress: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConnectedWifiInfo) return false

        if (networkId != other.networkId) return false
        if (ssid != other.ssid) return false
        if (bssid != other.bssid) return false
        if (ipAddress != other.ipAddress) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: networkId 2, a null ssid and bssid, and ipAddress 5 give ((2*31+0)*31+0)*31+5 =
        // 59587.
        var result = networkId
        result = 31 * result + (ssid?.hashCode() ?: 0)
        result = 31 * result + (bssid?.hashCode() ?: 0)
        result = 31 * result + ipAddress
        return result
    }

    override fun toString(): String {
        return "ConnectedWifiInfo(networkId=$networkId, ssid=$ssid, bssid=$bssid, ipAddress=$ipAddress)"
    }

}
