/*
 * Reacts to server responses by checking whether the geofence checksum has changed, and schedules
 * a geofence fetch job when it has. Each response is read under a lock. The stored checksum from
 * the state store's prefs is compared with the one in the response. The result is one of three
 * outcomes: do nothing, wipe the geofence state through the feature, or enqueue unique WorkManager
 * work that carries the new checksum. Any exception in this path marks the state store as failed.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context

import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.ResponseV2
import com.ixtaren.internal.jobs.EvernoteFetchGeofencesImmediateJob
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.FetchGeofencesResponse

import http.HttpClient

import work.applyJobDefaults
import work.putJobDefaults

class FetchGeofencesResponseHandler(
    private val context: Context,
    private val feature: GeofenceFeature
) : HttpClient.ResponseListener {
    /**
     * Lets only one response at a time run the compare-and-schedule sequence, so two concurrent
     * responses cannot both read the old checksum and act on it.
     */
    private val lock = Any()

    override fun <T : FoursquareType?> onResponse(response: ResponseV2<T>?) {
        synchronized(lock) {
            val stateStore = feature.services.stateStore
            try {
                // Responses whose result is null or not a BasePilgrimResponse are ignored. A
                // FetchGeofencesResponse is also skipped, so the fetch job's own reply never
                // schedules another fetch.
                val serverResponse = response?.result as? BasePilgrimResponse ?: return
                // Skip processing if this is a geofence response
                if (serverResponse is FetchGeofencesResponse) return

                val currentChecksum = stateStore.prefs.getString("geofence_checksum", null)
                val newChecksum = serverResponse.geofenceChecksum

                if (currentChecksum != null && newChecksum == null) {
                    // The server no longer provides a checksum, so drop the stored geofence state
                    feature.clearGeofenceState()
                    stateStore.geofenceChecksum = newChecksum
                    return
                }

                // Skip processing if checksums match or server didn't provide a checksum
                if (newChecksum == null || newChecksum == currentChecksum) return

                // Check if we should fetch geofences
                if (stateStore.prefs.getBoolean("fetch_geofences", true)) {
                    // Clears any earlier failure mark before scheduling, so only a later exception
                    // sets it again.
                    stateStore.setFailed(false)

                    // Create and enqueue the geofence fetch job
                    val inputData = Data.Builder()
                        .putJobDefaults()
                        .putString("geofenceChecksum", newChecksum)
                        .build()

                    val workRequest = OneTimeWorkRequestBuilder<EvernoteFetchGeofencesImmediateJob>()
                        .applyJobDefaults()
                        .setInputData(inputData)
                        .build()

                    // With KEEP, if work under this name is still pending or running, this request
                    // is dropped. The job already queued keeps the checksum it was given.
                    WorkManager.getInstance(context).enqueueUniqueWork(
                        "EvernoteFetchGeofencesImmediateJob",
                        ExistingWorkPolicy.KEEP,
                        workRequest
                    )
                }
            } catch (e: Exception) {
                // Any exception thrown above, including from WorkManager, is swallowed here and
                // only recorded as a failure flag.
                stateStore.setFailed(true)
            }
        }
    }
}
