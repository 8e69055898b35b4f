/*
 * Supplies runtime settings to the SDK: server flags, a battery experiment switch, a forced
 * location and three Wi-Fi scanning switches.
 */
package com.melmetro.sdk.core;

import com.google.android.gms.maps.model.LatLng;
import com.melmetro.sdk.api.ShopBeaconSDKAPI;

public interface ConfigurationProvider {

    ShopBeaconSDKAPI.ServerFlags getServerFlags();

    boolean isExperimentalBatteryImprovementEnabled();

    LatLng getForcedLocation();

    boolean isWiFiEnabledInForeground();

    boolean isWiFiEnabledInBackground();

    boolean isWiFiScanningEnabledWithoutGeofencing();

}
