/*
 * Runs as a WorkManager coroutine worker that loads serialized scan results from a worker store by
 * a key given in the input data, parses them with Gson and passes them to a summary service. The
 * input data also carries a country code, a session id and a linking flag for that service. A
 * missing key or missing stored data ends the work as failed, while a null summary or any thrown
 * exception asks WorkManager to retry.
 */
package com.microblink.linking.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.microblink.core.ScanResults
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.WorkerStoreImpl
import com.microblink.linking.BlinkReceiptLinkingSdk
import com.microblink.linking.order.SummaryService
import com.microblink.linking.order.SummaryServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SummaryWorker(
    private val context: Context,
    private val parameters: WorkerParameters
) : CoroutineWorker(context, parameters) {

    init {
        // The native library is loaded when the worker is constructed, before doWork can run.
        NativeLibraryLoader.loadNativeLibrary()
    }

    override suspend fun doWork(): Result {
        return try {
            withContext(Dispatchers.Default) {
                val scanResultsKey = parameters.inputData.getString("ScanResultsKey")
                    ?: return@withContext Result.failure()
                val applicationContext = context.applicationContext
                val sdk = BlinkReceiptLinkingSdk.sdk
                val secureStore = SecureStore(sdk)
                val workerStore =
                    WorkerStoreImpl(applicationContext, secureStore, "LinkedWorker")
                // Data is read from the "LinkedWorker" store through a SecureStore built from the
                // SDK; if nothing is stored under the key, the work fails and is not retried.
                val data = workerStore.data(scanResultsKey)
                    ?: return@withContext Result.failure()

                // Absent values fall back to "US" and an empty session id.
                val countryCode = parameters.inputData.getString("ScanResultsCountryCode") ?: "US"
                val sessionId = parameters.inputData.getString("ScanResultsSessionId") ?: ""
                val linking = parameters.inputData.getBoolean("ScanResultsLinking", false)

                val service: SummaryService = SummaryServiceImpl(
                    applicationContext,
                    countryCode, sessionId, linking
                )
                val results = SerializationUtils.gson.fromJson(data, ScanResults::class.java)
                // getOrNull turns a failed service result into null, so a service failure leads to
                // a retry rather than a permanent failure.
                val summary = service.summarize(results = results).getOrNull()
                if (summary != null) {
                    Timberland.d("summary results in worker $summary")
                    Result.success()
                } else {
                    Result.retry()
                }
            }
        } catch (ex: Throwable) {
            // This also catches JSON parsing errors, so malformed stored data is retried.
            Result.retry()
        }
    }

    companion object

}
