/*
 * Wraps one WiFi scan result as a sensor reading that also carries the previous reading of the
 * same kind.
 */
package com.melmetro.sdk.sensor;

public class WiFiScanReading extends ReadingBase {

    private final WiFiScanResult wifiScanResult;

    public WiFiScanReading(WiFiScanReading lastKnownWiFiScanData, WiFiScanResult wiFiScanResult) {
        super(lastKnownWiFiScanData);

        // A null scan result throws, so getWifiScanResult() never returns null.
        if (wiFiScanResult == null) {
            throw new IllegalArgumentException("'scanResult' can not be null");
        }

        this.wifiScanResult = wiFiScanResult;
    }

    @Override
    public float getConfidence() {
        // Always reports full confidence, whatever the scan contains.
        return 1.0f;
    }

    public WiFiScanResult getWifiScanResult() {
        return wifiScanResult;
    }
}
