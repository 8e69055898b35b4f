/*
 * Suspending sender contract taking string parameters or a log message; either overload may return
 * null.
 */
package com.microblink.linking.order

interface RequestSender {
    suspend fun request(parameters: Map<String, String>): String?
    suspend fun request(data: LogMessage): String?
}
