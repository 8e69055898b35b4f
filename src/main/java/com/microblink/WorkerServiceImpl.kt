package com.microblink

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.microblink.core.Timberland
import com.microblink.core.internal.Scopes
import com.microblink.core.internal.WorkerStore
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.internal.LinuxMessage
import com.microblink.internal.SecureStore
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stores each message in the recognizer's worker store and schedules a [LinuxLogWorker] with its
 * key, to run once the network is connected.
 */
class WorkerServiceImpl @JvmOverloads constructor(
    private val context: Context,
    private val workerStore: WorkerStore = WorkerStoreImpl(
        context.applicationContext,
        SecureStore(BlinkReceiptSdk.sdk(), Timberland.logger()),
        "RecognizerWorkStore"
    )
) : WorkerService {

    private val constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    override fun linux(message: LinuxMessage) {
        Scopes.applicationScope.launch(Dispatchers.Default) {
            try {
                // a null key means nothing was stored, so no work is scheduled
                val key = workerStore.store(message) ?: return@launch
                WorkManager
                    .getInstance(context)
                    .enqueue(
                        OneTimeWorkRequestBuilder<LinuxLogWorker>()
                            .setConstraints(constraints)
                            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                            .setInputData(workDataOf(LinuxLogWorker.KEY to key))
                            .build()
                    )
            } catch (throwable: Throwable) {
                Timberland.e(throwable)
            }
        }
    }
}
