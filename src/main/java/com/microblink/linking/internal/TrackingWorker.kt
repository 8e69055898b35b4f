/*
 * Runs as a WorkManager coroutine worker that reads every saved track from a TrackStore, turns
 * each entry into a TrackInfo and hands it to a worker service, then reports success. Each entry
 * key starts with a numeric retailer id before the first hyphen. Entries whose conversion throws
 * are dropped, and only an exception outside that per-entry conversion makes the work retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.Scopes
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.RetailerIds
import com.microblink.linking.order.TrackInfo
import com.microblink.linking.order.TrackStore
import com.microblink.linking.order.WorkerServiceImpl2
import com.microblink.linking.order.findUuid
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrackingWorker(
    private val context: Context,
    parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.Default) {
                // iterate over map and make new tracking
                val service = WorkerServiceImpl2(
                    context.applicationContext,
                    BlinkReceiptLinkingSdk.sdk,
                )
                val store = TrackStore(
                    context.applicationContext,
                    BlinkReceiptLinkingSdk.sdk,
                    Scopes.applicationScope,
                )
                store.loadAllTracks().map {
                    try {
                        // For example, the key "12-abc" gives 12; a key that starts with
                        // non-digits throws NumberFormatException, which is caught below.
                        val key = it.key.split("-").first().toInt()
                        TrackInfo(
                            RetailerIds.toRetailer(key),
                            it.key,
                            it.value.findUuid(),
                            it.value
                        )
                    } catch (ex: Throwable) {
                        // A null marks a skipped entry, and filterNotNull removes it, so one bad
                        // entry doesn't stop the others.
                        null
                    }
                }.filterNotNull().forEach {
                    // An exception from onInfo is not caught per entry, so it ends the loop and
                    // the outer catch returns a retry.
                    service.onInfo(it)
                }
                Result.success()
            }
        } catch (ex: Throwable) {
            Result.retry()
        }
    }
}
