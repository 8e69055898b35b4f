package com.melmetro.sdk.zone;

import com.melmetro.sdk.sensor.WiFiScanResult;

/**
 * Listens to events from a zone detector.
 */
public interface ZoneEventsListener {
  /**
   * Called by a detector when a WiFi scan is observed inside a zone.
   */
  void onWiFiObservedInZone(WiFiScanResult scanResult);
}
