/*
 * Exposes the device's last known location as a Flow from the fused location client, gated on
 * holding either coarse or fine location permission. Each collection checks permission, attaches a
 * success listener to the lastLocation task, and forwards its result into the flow's channel.
 */
package com.melmetro.common.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class LocationRepository @Inject constructor(
    @ApplicationContext val context: Context,
    private val fusedLocationClient: FusedLocationProviderClient
) {
    private fun hasCoarseLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun hasFineLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun hasLocationPermission(): Boolean = hasCoarseLocationPermission() || hasFineLocationPermission()

    /**
     * Lint's permission warning is suppressed because the call runs only after
     * hasLocationPermission passes at runtime.
     */
    @SuppressLint("MissingPermission")
    fun lastLocationFlow(): Flow<Location> = callbackFlow {
        // Without either permission nothing is requested, and the flow emits nothing yet stays
        // open.
        if (hasLocationPermission()) {
            fusedLocationClient.lastLocation.addOnSuccessListener {
                trySendBlocking(it)
            }
        }

        // awaitClose keeps the flow open after the single delivery until the collector cancels;
        // its empty block unregisters nothing.
        awaitClose { }
    }
}
