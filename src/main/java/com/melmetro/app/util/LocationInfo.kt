/*
 * Supplies the current device location to the location framework. It returns null unless the app
 * config exists and the location-header feature flag is on.
 */
package com.melmetro.app.util

import android.location.Location
import com.melmetro.app.application.AppConfig
import location.LocationInfo2
import location.LocationUtils
import app.sdk.SdkHolder

class LocationInfo : LocationInfo2 {
    override fun locationProvider(): LocationUtils.LocationProvider = LocationUtils.LocationProvider {
        var location: Location? = null
        val melmeTroApp = AppConfig.getInstance()
        if (melmeTroApp != null && FeatureFlagHelper.isSendLocationHeaderEnabled()) {
            // Any exception from the SDK lookup is printed, and the provider then yields null.
            try {
                location = SdkHolder.client?.locationManager?.currentLocation
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        location
    }
}
