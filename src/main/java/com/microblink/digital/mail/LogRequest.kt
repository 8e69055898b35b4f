/*
 * Holds one logged HTTP exchange: request, response, status code and duration.
 */
package com.microblink.digital.mail

internal data class LogRequest(
    val request: String,
    val response: String,
    val responseCode: Int,
    val duration: Long
)
