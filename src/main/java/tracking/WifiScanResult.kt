/*
 * One Wi-Fi access point from a scan, serialized with Gson. When reading, the frequency accepts
 * either the "frequency" key or its alternate spelling.
 */
package tracking

import com.google.gson.annotations.SerializedName

data class WifiScanResult(
        @SerializedName("timestamp") private val timestamp: Long,
        @SerializedName("ssid") private val ssid: String,
        @SerializedName("bssid") private val bssid: String,
        @SerializedName(value = "frequency", alternate = ["frequecy"]) private val frequecy: Int,
        @SerializedName("rssi") private val rssi: Int

)
