/*
 * Queues a log of one scrape-receipt call as a background WorkManager job. The caller times the
 * call with the inherited start() and stop() and then calls enqueueLog. enqueueLog serializes the
 * request and response with Gson and passes them to ServiceLoggerJob together with the status code
 * and the measured duration.
 */
package com.microblink.digital.mail

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.microblink.core.internal.SerializationUtils
import com.microblink.core.internal.services.Mailbox
import com.microblink.digital.internal.ServiceLoggerJob
import java.util.concurrent.TimeUnit

class ScrapeReceiptLogger(private val context: Context) : TimedOperation<Map<String, String>, List<Mailbox>>() {

    fun enqueueLog(input: Map<String, String>, response: List<Mailbox>?, httpStatusCode: Int, error: String?) {
        val gson = SerializationUtils.gson
        // Entries whose key contains "[html_body]" are left out of the logged request.
        val request = gson.toJson(input.filter { !it.key.contains("[html_body]") })
        // When there is no response the error text is logged instead, and an empty string when
        // both are null.
        val responseBody = response?.let { gson.toJson(it.map { Mailbox.copy(it).unqualifiedPromos(null) }) } ?: (error ?: "")
        WorkManager.getInstance(context)
            .enqueue(
                OneTimeWorkRequestBuilder<ServiceLoggerJob>()
                    .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5L, TimeUnit.MINUTES)
                    .setInputData(
                        workDataOf(
                            "request_key" to request,
                            "response_key" to responseBody,
                            "response_code_key" to httpStatusCode,
                            "duration_key" to elapsedMillis,
                            "log_type_key" to "scrape_e_receipt_endpoint"
                        )
                    ).build()
            )
    }

    private companion object
}
