/*
 * WorkManager job that deletes stored track data for the single key passed in its input data. It
 * builds the deletion through a TrackStore made from the application context, the shared SDK
 * instance and the application scope.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.Scopes
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.order.TrackStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteTrackWorker (
    private val context: Context,
    private val workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {

    init {
        // This runs on every construction, but a load failure is stored by the loader and not
        // thrown here.
        NativeLibraryLoader.loadNativeLibrary()
    }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                // A missing key returns a failure, because a retry would get the same input.
                val key = workerParameters
                    .inputData
                    .getString("TrackInfoKey") ?: return@withContext Result.failure()

                val appContext = context.applicationContext
                val trackStore = TrackStore(
                    appContext,
                    BlinkReceiptLinkingSdk.sdk,
                    Scopes.applicationScope
                )
                trackStore.deleteTracks(key)

                Result.success()
            }
        } catch (e: Throwable) {
            // Any exception from building the store or deleting the tracks asks WorkManager to run
            // the job again later.
            Result.retry()
        }
    }

    companion object
}
