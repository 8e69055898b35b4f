/*
 * Posts scan results to the e-receipts endpoint. It builds form parameters from the results
 * together with the stored context, country code, session id and linking flag. It then sends them
 * through LinkingApi and wraps either the response body or the thrown error in a Result, so
 * summarize never throws.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.core.ScanResults
import com.microblink.core.Timberland
import com.microblink.core.internal.services.ServiceGenerator

class SummaryServiceImpl(private val context: Context,
                         private val countryCode: String,
                         private val sessionId: String,
                         private val linking: Boolean): SummaryService {

    override suspend fun summarize(results: ScanResults) : Result<String> {
        return try {
            Timberland.d("posting scan results ${results.blinkReceiptId()}")
            // A new service proxy is created from the shared ServiceGenerator on every call.
            val apiService = ServiceGenerator.getInstance().createService(LinkingApi::class.java)
            val params = buildParams(
                    results, context, countryCode, sessionId, linking
            )

            val response = apiService.postEReceipts(params)
            Result.success(response)
        } catch (e: Throwable) {
            Timberland.e("posting scan results failure $e")
            Result.failure(e)
        }
    }
}
