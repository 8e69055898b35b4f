/*
 * WorkManager job that sends one stored log entry. The input key selects a JSON record in a
 * WorkerStoreImpl named "LinkedWorker" and backed by a SecureStore, Gson turns that record into a
 * LogMessage, and the message is sent through LogServiceImpl2. A missing key, a missing record or
 * a null reply ends the job as failed, while a thrown exception asks for a retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.order.LogMessage
import com.microblink.linking.order.LogServiceImpl2
import com.microblink.linking.order.RequestSender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LogWorker(
    private val context: Context,
    private val workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {

    init {
        NativeLibraryLoader.loadNativeLibrary()
    }

    /**
     * This is declared after the init block, so the native library load is attempted before this
     * sender is built.
     */
    private val logSender: RequestSender = LogServiceImpl2(context.applicationContext)

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                val key = workerParameters
                    .inputData
                    .getString("LinkingLogKey") ?: return@withContext Result.failure()

                val appContext = context.applicationContext
                val secureStore = SecureStore(BlinkReceiptLinkingSdk.sdk)
                val workerStore = WorkerStoreImpl(
                    appContext,
                    secureStore,
                    "LinkedWorker"
                )
                val json = workerStore.data(key) ?: return@withContext Result.failure()
                val log = SerializationUtils.gson.fromJson(
                    json,
                    LogMessage::class.java
                )
                // A null reply counts as a final failure, and any non-null reply counts as
                // success.
                logSender.request(log) ?: return@withContext Result.failure()
                Result.success()
            }
        } catch (e: Throwable) {
            Result.retry()
        }
    }

    companion object
}
