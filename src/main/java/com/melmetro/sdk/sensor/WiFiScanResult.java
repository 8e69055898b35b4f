/*
 * Holds the list of access points from one WiFi scan and can format them as a one-line text
 * record.
 */
package com.melmetro.sdk.sensor;

import android.net.wifi.ScanResult;

import java.util.List;

public class WiFiScanResult {
    private List<ScanResult> scanResults;

    public WiFiScanResult(List<ScanResult> scanResults) {
        // Keeps the caller's list as given. toString() needs it to be non-null.
        this.scanResults = scanResults;
    }

    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    @Override
    public String toString() {
        // Writes "WF", the time in milliseconds when toString is called (not when the scan ran),
        // then SSID|BSSID|level; for each access point.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WF ");
        stringBuilder.append(System.currentTimeMillis());
        stringBuilder.append(" ");
        for (ScanResult scanResult : scanResults) {
            stringBuilder.append(scanResult.SSID);
            stringBuilder.append("|");
            stringBuilder.append(scanResult.BSSID);
            stringBuilder.append("|");
            stringBuilder.append(scanResult.level);
            stringBuilder.append(";");
        }
        return stringBuilder.toString();
    }
}
