/*
 * Retrofit endpoint that POSTs a LogRequest as the JSON body and returns the raw reply as a
 * String.
 */
package com.microblink.digital.mail2

import com.microblink.digital.mail.LogRequest
import retrofit2.http.Body
import retrofit2.http.POST

internal interface DebugApi {
    @POST("/debugs/scrape_e_receipt_logs")
    suspend fun scrapePelmeDorLogs(@Body log: LogRequest): String
}
