/*
 * Tracks the device location and holds back fetches until one is known. Each fetch first reads the
 * current location from the SDK client; if shouldRequest still reports that a location is needed,
 * it starts location updates and parks a one-shot callback on locationAvailable under the request
 * key. When the flag's value next changes, that callback runs fetch again with the same arguments.
 * pendingRequests keeps at most one callback per key, and cancelRequest and cancelPending
 * unregister them. Stored coordinates are snapped to a bucket centre unless shouldBucketLocation
 * is overridden to return false.
 */
package com.melmetro.app.model

import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.melmetro.sdk.presence.LocationUpdateListener
import com.melmetro.utilities.GeoUtilities
import app.sdk.SdkHolder

abstract class BaseLocationRequestManager : BaseRequestManager() {

    var latitude: Double = 0.0
    var longitude: Double = 0.0
    val locationAvailable = ObservableBoolean(false)
    private val pendingRequests = mutableMapOf<String, Observable.OnPropertyChangedCallback>()
    /**
     * Passed as the size argument to GeoUtilities.getBucketCenter whenever coordinates are
     * bucketed.
     */
    var bucketSize = 402.336
    /**
     * Inside apply, unqualified latitude and longitude are the incoming location's, and the
     * qualified ones are this manager's; null updates are ignored.
     */
    val locationListener = LocationUpdateListener { location ->
        location?.apply {
            locationAvailable.set(true)
            if (shouldBucketLocation()) {
                val loc = GeoUtilities.getBucketCenter(latitude, longitude, bucketSize)
                this@BaseLocationRequestManager.latitude = loc[0]
                this@BaseLocationRequestManager.longitude = loc[1]
            } else {
                this@BaseLocationRequestManager.latitude = latitude
                this@BaseLocationRequestManager.longitude = longitude
            }
        }
    }

    open fun shouldBucketLocation(): Boolean {
        return true
    }

    /**
     * Returning true makes fetch wait for a location instead of sending the request, so by default
     * it only waits while no location is known.
     */
    open fun shouldRequest(vararg params: Any?): Boolean = !locationAvailable.get()

    fun refreshLocation() {
        // Clearing the flag first means a missing client or a null current location leaves it
        // false, so fetch goes on to wait.
        locationAvailable.set(false)
        SdkHolder.client?.apply {
            locationManager.getCurrentLocation()?.apply {
                if (shouldBucketLocation()) {
                    val loc = GeoUtilities.getBucketCenter(latitude, longitude, bucketSize)
                    this@BaseLocationRequestManager.latitude = loc[0]
                    this@BaseLocationRequestManager.longitude = loc[1]
                } else {
                    this@BaseLocationRequestManager.latitude = latitude
                    this@BaseLocationRequestManager.longitude = longitude
                }
                // Set only after the coordinates are stored, so callbacks fired by this change
                // read the new values.
                locationAvailable.set(true)
            }
        }
    }

    override fun cancelRequest(vararg params: Any?) {
        super.cancelRequest(*params)
        // Drops the waiting retry for these parameters, so a later location change does not
        // refetch them.
        pendingRequests.remove(buildKey(*params))?.let {
            locationAvailable.removeOnPropertyChangedCallback(it)
        }
    }

    override fun fetch(
        vararg params: Any?,
        forceNetwork: Boolean
    ) {
        refreshLocation()
        if (shouldRequest(*params)) {
            logMessage("location is not available. waiting for getting one.")
            SdkHolder.client?.apply {
                locationManager.initiateLocationUpdate(locationListener)
            }
            val key = buildKey(*params)
            // Replaces any earlier waiting callback for the same key, so one location change
            // triggers only one retry per key.
            val callback = pendingRequests.remove(key)
            if (callback != null) {
                locationAvailable.removeOnPropertyChangedCallback(callback)
            }
            // Retry the fetch once a location becomes available
            object : Observable.OnPropertyChangedCallback() {
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    logMessage("Location is updated. Fetch request.")
                    locationAvailable.removeOnPropertyChangedCallback(this)
                    // remove returns null if the key was cancelled or replaced in the meantime,
                    // and then no retry happens.
                    if (pendingRequests.remove(key) != null) {
                        this@BaseLocationRequestManager.fetch(*params, forceNetwork = forceNetwork)
                    }
                }
            }.let {
                pendingRequests.put(key, it)
                locationAvailable.addOnPropertyChangedCallback(it)
            }
        } else {
            super.fetch(*params, forceNetwork = forceNetwork)
        }
    }

    /**
     * Unregisters every waiting retry and stops location updates; requests already sent are not
     * touched.
     */
    fun cancelPending() {
        pendingRequests.values.forEach {
            locationAvailable.removeOnPropertyChangedCallback(it)
        }
        pendingRequests.clear()
        SdkHolder.client?.apply {
            locationManager.removeLocationUpdateListener(locationListener)
        }
    }
}
