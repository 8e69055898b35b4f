/*
 * Turns linking callbacks into stored payloads and chains of WorkManager jobs. Each callback
 * launches a coroutine on the application scope's Default dispatcher and stores its payload in
 * workerStore, which returns a key. If a key comes back, it enqueues a chain: a first worker
 * receives that key, and a StoreDeleteWorker that follows gets the same key under
 * "WorkerStoreKey". tracking separately schedules one unique periodic TrackingWorker. All requests
 * share the companion's network constraint, and every failure inside a coroutine is logged with
 * Timberland.e rather than rethrown.
 */
package com.microblink.linking.order

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.microblink.core.ScanResults
import com.microblink.core.Timberland
import com.microblink.core.internal.Scopes
import com.microblink.core.internal.WorkerStore
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.internal.DeleteTrackWorker
import com.microblink.linking.internal.LogWorker
import com.microblink.linking.internal.ProductIntelWorker
import com.microblink.linking.internal.Sdk
import com.microblink.linking.internal.SecureStore
import com.microblink.linking.internal.StoreDeleteWorker
import com.microblink.linking.internal.SummaryWorker
import com.microblink.linking.internal.TrackingWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The default workerStore is built from the application context rather than the passed context,
 * with a SecureStore over sdk and the tag "LinkedWorker". Another WorkerStore can be injected in
 * its place.
 */
class WorkerServiceImpl2(
    private val context: Context,
    private val sdk: Sdk,
    private val workerStore: WorkerStore = WorkerStoreImpl(context.applicationContext, SecureStore(sdk), "LinkedWorker"),
) : LinkingCallback {
    /**
     * KEEP means that once "AlpWorkerLogs" is scheduled, later calls leave that job and its 8-hour
     * period unchanged, so calling this on every start does not reset the schedule.
     */
    fun tracking() {
        // The work runs off the caller's thread, so this returns before WorkManager has accepted
        // the request.
        Scopes.applicationScope.launch(Dispatchers.Default) {
            try {
                WorkManager
                    .getInstance(context)
                    .enqueueUniquePeriodicWork(
                        "AlpWorkerLogs",
                        ExistingPeriodicWorkPolicy.KEEP,
                        PeriodicWorkRequestBuilder<TrackingWorker>(8, TimeUnit.HOURS)
                            .setConstraints(constraints)
                            .setBackoffCriteria(
                                BackoffPolicy.EXPONENTIAL,
                                5,
                                TimeUnit.HOURS
                            )
                            .build()
                    )
            } catch (throwable: Throwable) {
                // Anything thrown here, including WorkManager.getInstance failing when WorkManager
                // is not initialized, is logged and swallowed, and the caller never learns of it.
                Timberland.e(throwable)
            }
        }
    }

    /**
     * Each call stores a new entry and enqueues a separate, non-unique chain, so two identical
     * messages produce two keys and two chains.
     */
    override fun onMessage(message: LogMessage) {
        Scopes.applicationScope.launch(Dispatchers.Default) {
            try {
                // A null key means nothing was stored, and this message is then dropped without
                // any log.
                val key = workerStore.store(message)
                if (key != null) {
                    Timberland.d("worker enqueue logging($key)")
                    // then() makes StoreDeleteWorker wait for LogWorker to succeed. If LogWorker
                    // fails for good, WorkManager fails the dependent work too, so
                    // StoreDeleteWorker never runs for that key.
                    WorkManager
                        .getInstance(context)
                        .beginWith(buildLogWork(key))
                        .then(
                            OneTimeWorkRequestBuilder<StoreDeleteWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .setInputData(workDataOf("WorkerStoreKey" to key))
                                .build()
                        )
                        .enqueue()
                }
            } catch (throwable: Throwable) {
                Timberland.e(throwable)
            }
        }
    }

    /**
     * Enqueues a three-step chain: LogWorker, then StoreDeleteWorker for the store key, then
     * DeleteTrackWorker for info.key. Each step runs only after the one before it succeeds.
     */
    override fun onInfo(info: TrackInfo) {
        Scopes.applicationScope.launch(Dispatchers.Default) {
            try {
                // The stored payload is derived from info.tracks together with info itself, not
                // the TrackInfo object directly.
                val key = workerStore.store(info.tracks.toPageViewPayload(info))
                if (key != null) {
                    WorkManager
                        .getInstance(context)
                        .beginWith(buildLogWork(key))
                        .then(
                            OneTimeWorkRequestBuilder<StoreDeleteWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .setInputData(workDataOf("WorkerStoreKey" to key))
                                .build()
                        )
                        .then(
                            OneTimeWorkRequestBuilder<DeleteTrackWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .setInputData(workDataOf("TrackInfoKey" to info.key))
                                .build()
                        )
                        .enqueue()
                }
            } catch (throwable: Throwable) {
                Timberland.e(throwable)
            }
        }
    }

    /**
     * Shared by onMessage and onInfo, so both send the store key to LogWorker under
     * "LinkingLogKey". With exponential backoff from 5 minutes, retries wait about 5, then 10,
     * then 20 minutes, and so on.
     */
    private fun buildLogWork(key: String): OneTimeWorkRequest =
        OneTimeWorkRequestBuilder<LogWorker>()
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.MINUTES)
            .setInputData(workDataOf("LinkingLogKey" to key))
            .build()

    /**
     * Unlike the other callbacks, the first worker here gets the store key plus the three call
     * arguments as separate input fields. Only the results object itself goes through workerStore.
     */
    override fun onResult(
        results: ScanResults,
        countryCode: String,
        sessionId: String,
        linking: Boolean,
    ) {
        Scopes.applicationScope.launch(Dispatchers.Default) {
            try {
                // The store key goes to both SummaryWorker and StoreDeleteWorker, so the two
                // workers in this chain refer to the same stored entry.
                val key = workerStore.store(results)
                if (key != null) {
                    WorkManager
                        .getInstance(context)
                        .beginWith(
                            OneTimeWorkRequestBuilder<SummaryWorker>()
                                .setInputData(
                                    workDataOf(
                                        "ScanResultsKey" to key,
                                        "ScanResultsCountryCode" to countryCode,
                                        "ScanResultsSessionId" to sessionId,
                                        "ScanResultsLinking" to linking,
                                    )
                                )
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .build()
                        )
                        .then(
                            OneTimeWorkRequestBuilder<StoreDeleteWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .setInputData(workDataOf("WorkerStoreKey" to key))
                                .build()
                        )
                        .enqueue()
                }
            } catch (throwable: Throwable) {
                Timberland.e(throwable)
            }
        }
    }

    /**
     * The whole parameter map is stored as one entry. ProductIntelWorker then reads it by key from
     * "ProductIntelLogKey", and StoreDeleteWorker runs only after that worker succeeds.
     */
    override fun onParameters(parameters: Map<String, String>) {
        // Separate calls launch independent coroutines on Default, so chains from quick successive
        // calls may be enqueued in a different order than the calls.
        Scopes.applicationScope.launch(Dispatchers.Default) {
            try {
                val key = workerStore.store(parameters)
                if (key != null) {
                    WorkManager
                        .getInstance(context)
                        .beginWith(
                            OneTimeWorkRequestBuilder<ProductIntelWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .setInputData(workDataOf("ProductIntelLogKey" to key))
                                .build()
                        )
                        .then(
                            OneTimeWorkRequestBuilder<StoreDeleteWorker>()
                                .setConstraints(constraints)
                                .setBackoffCriteria(
                                    BackoffPolicy.EXPONENTIAL,
                                    5,
                                    TimeUnit.MINUTES
                                )
                                .setInputData(workDataOf("WorkerStoreKey" to key))
                                .build()
                        )
                        .enqueue()
                }
            } catch (throwable: Throwable) {
                Timberland.e(throwable)
            }
        }
    }

    /**
     * Holds the constraint object shared by every request that this class builds.
     */
    companion object {
        /**
         * NetworkType.CONNECTED lets any working connection satisfy the requirement, metered or
         * not. It is built once and reused by all instances.
         */
        private val constraints =
            Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
    }
}
