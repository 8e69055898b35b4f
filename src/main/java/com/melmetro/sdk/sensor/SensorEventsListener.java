/*
 * Receives the list of results when a Wi-Fi scan returns.
 */
package com.melmetro.sdk.sensor;

import android.net.wifi.ScanResult;

import java.util.ArrayList;

public interface SensorEventsListener {
	void onWiFiScanReturned(ArrayList<ScanResult> scanResults);
}
