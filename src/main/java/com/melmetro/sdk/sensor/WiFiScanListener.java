package com.melmetro.sdk.sensor;

/**
 * Callback interface for WiFi scan results.
 */
public interface WiFiScanListener {

    /**
     * Any WiFi scan result will be forwarded through this method.
     *
     * @param wiFiScanResult A {@link com.melmetro.sdk.sensor.WiFiScanResult} emitted by a WiFi scan.
     */
    void onWiFiScanResultReturned( WiFiScanResult wiFiScanResult );

}
