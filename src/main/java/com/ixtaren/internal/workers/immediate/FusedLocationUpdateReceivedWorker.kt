/*
 * Passes batches of fused location updates to the engine through WorkManager. enqueue serializes
 * the list to JSON and puts it either straight into the work input or, for large payloads, into a
 * cache file whose name goes into the input. doWork reads whichever key is present, parses the
 * list, and processes it as a continuous fused wakeup. After that it deletes the cache file, if
 * one was used. The two companion keys are the contract between the two halves.
 */
package com.ixtaren.internal.workers.immediate

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import cache.LocationCacheFiles
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.workers.PilgrimCoroutineWorker
import com.google.gson.reflect.TypeToken
import typetokens.LocationListType

internal class FusedLocationUpdateReceivedWorker(
    private val context: Context,
    workerParameters: WorkerParameters
) : PilgrimCoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val locationString = inputData.getString(EXTRA_LOCATIONS)
        val locationFileString = inputData.getString(EXTRA_LOCATIONS_FILE)
        val typeToken = LocationListType()
        // If both keys are set, the inline string wins; if neither is set, the worker throws, and
        // WorkManager records the run as failed.
        val locations: List<FoursquareLocation> = if (locationString != null) {
            Fson.fromJson(locationString, typeToken)
        } else {
            if (locationFileString == null) {
                throw IllegalArgumentException("Missing location params")
            }
            Fson.fromJson(
                LocationCacheFiles.readFile(
                    context, locationFileString, 1, false, true
                ), typeToken
            )
        }
        // An empty batch ends the run successfully without calling the engine.
        if (locations.isEmpty()) {
            return Result.success()
        }
        val engine = PilgrimEngine.instance()
            ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
        engine.processLocations(locations, BackgroundWakeupSource.FUSED_CONTINUOUS)
        // The file is deleted only after processing returns normally, so an exception from the
        // engine leaves it on disk.
        locationFileString?.let {
            LocationCacheFiles.deleteFile(context, it)
        }
        return Result.success()
    }

    companion object {

        fun enqueue(context: Context, locations: List<FoursquareLocation>, useFile: Boolean) {
            val locationsString = Fson.toJson(locations, object : TypeToken<List<FoursquareLocation>>() {})
            val request = OneTimeWorkRequestBuilder<FusedLocationUpdateReceivedWorker>().setInputData(Data.Builder()
                    .apply {
                        // Large payloads are written to a cache file and passed by file name.
                        if (locationsString.toByteArray().size < 7000 || !useFile) {
                            putString(EXTRA_LOCATIONS, locationsString)
                        } else {
                            val filename = "locations-${System.currentTimeMillis()}.json"
                            LocationCacheFiles.writeFile(
                                context,
                                filename,
                                1,
                                locationsString,
                                false
                            )
                            putString(EXTRA_LOCATIONS_FILE, filename)
                        }
                    }.build()).addTag(TAG).build()
            // Each call enqueues a separate one-time request with no uniqueness policy, so
            // successive batches can be queued and run independently.
            WorkManager.getInstance(context).enqueue(request)
        }

        private const val EXTRA_LOCATIONS = "FusedLocationUpdateReceivedWorker.EXTRA_LOCATIONS"
        private const val EXTRA_LOCATIONS_FILE = "FusedLocationUpdateReceivedWorker.EXTRA_LOCATIONS_FILE"

        private const val TAG = "FusedLocationUpdateReceivedWorker"

    }

}
