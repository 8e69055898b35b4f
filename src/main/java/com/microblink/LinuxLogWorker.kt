/*
 * Sends a stored log report as background work. The input data gives a key, the key reads a JSON
 * string from a worker store, and the string is parsed into a LinuxMessage for LogServiceImpl. A
 * missing key or missing data ends in success, so nothing reruns.
 */
package com.microblink

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.internal.LinuxMessage
import com.microblink.internal.LogServiceImpl
import com.microblink.internal.NativeLibraryLoader
import com.microblink.internal.SecureStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LinuxLogWorker(
    private val context: Context,
    private val parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    init {
        // Runs at construction, so the native library is loaded before doWork starts.
        NativeLibraryLoader.loadNativeLibrary()
    }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.IO) {
                val serializedKey = parameters.inputData.getString(KEY) ?: return@withContext Result.success()

                val applicationContext = context.applicationContext

                // deserialize data under given key
                val data = WorkerStoreImpl(
                    applicationContext,
                    SecureStore(BlinkReceiptSdk.sdk(), Timberland.logger()),
                    "RecognizerWorkStore"
                )
                .data(serializedKey) ?: return@withContext Result.success()

                val errorReport = data.run {
                    SerializationUtils.gson.fromJson(this, LinuxMessage::class.java)
                }

                val sdkError = LogServiceImpl().linux(errorReport)

                // A non-null error ends the job as failed, which WorkManager does not retry.
                if (sdkError != null) {
                    Result.failure()
                } else {
                    Result.success()
                }
            }
        } catch (e: Throwable) {
            // Any thrown error, whether from the store, the JSON parse or the send, asks
            // WorkManager to run the job again.
            Result.retry()
        }
    }

    companion object {
        const val KEY = "LinuxLogs"
    }
}
