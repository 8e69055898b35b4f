/*
 * WorkManager worker that builds a LogRequest from its input data and then either sends it through
 * DebugApi or only logs it, depending on the log type key. Missing input values fall back to empty
 * strings, a response code of -100 and a duration of 0.
 */
package com.microblink.digital.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.microblink.core.Timberland
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.digital.mail.LogRequest
import com.microblink.digital.mail2.DebugApi

internal class ServiceLoggerJob(
    appContext: Context,
    private val workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val request: LogRequest = LogRequest(
            request = workerParams.inputData.getString("request_key") ?: "",
            response = workerParams.inputData.getString("response_key") ?: "",
            responseCode = workerParams.inputData.getInt("response_code_key", -100),
            duration = workerParams.inputData.getLong("duration_key", 0)
        )

        return try {
            val service: DebugApi = ServiceGenerator.getInstance().createService(DebugApi::class.java)

            // Only the scrape_e_receipt_endpoint type reaches the network. Any other or missing
            // type is just written to the debug log and still counts as success.
            when(workerParams.inputData.getString("log_type_key")) {
                ENDPOINT_SCRAPE_E_RECEIPT -> service.scrapePelmeDorLogs(request)
                else -> Timberland.tag(ServiceLoggerJob::class.java.name).d("REQUEST FROM JOB: $request")
            }

            Result.success()
        } catch (e: Exception) {
            Timberland.tag(javaClass.name).e(e)
            // This returns failure rather than retry, so WorkManager does not run this request
            // again.
            Result.failure()
        }
    }

    companion object {
        private const val ENDPOINT_SCRAPE_E_RECEIPT = "scrape_e_receipt_endpoint"
    }
}
