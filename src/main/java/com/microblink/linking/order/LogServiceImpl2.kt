/*
 * Sends account-linking diagnostics to the linking backend through a LinkingApi that
 * ServiceGenerator creates on each call. One request overload reports a single LogMessage as an
 * account-linking error. The other forwards an arbitrary parameter map as debug logs. Both return
 * the API's string response, or log any thrown error and return null.
 */
package com.microblink.linking.order

import android.content.Context
import com.microblink.core.Timberland
import com.microblink.core.internal.services.ServiceGenerator
import com.microblink.linking.BlinkReceiptLinkingSdk

internal class LogServiceImpl2(private val context: Context) : RequestSender {

    override suspend fun request(
        data: LogMessage
    ): String? {
        return try {
            Timberland.d("account linking logging id=${data.uuid}")
            val linkingApi = ServiceGenerator.getInstance().createService(LinkingApi::class.java)
            // Null message, html, url and SDK version values are sent as empty strings, so these
            // four fields are never passed as null.
            linkingApi.postAccountLinkingError(
                retailerId = data.retailerId,
                message = data.message ?: "",
                type = data.type,
                html = data.html ?: "",
                url = data.url ?: "",
                pageNumber = data.pageNumber,
                sdkVersion = BlinkReceiptLinkingSdk.versionName(context) ?: "",
                uuid = data.uuid,
            )
        } catch (t: Throwable) {
            Timberland.e(t)
            null
        }
    }

    override suspend fun request(parameters: Map<String, String>): String? {
        return try {
            Timberland.d("account linking product intel logs")
            val linkingApi = ServiceGenerator.getInstance().createService(LinkingApi::class.java)
            linkingApi.postDebugLogs(
                parameters = parameters
            )
        } catch (t: Throwable) {
            Timberland.e(t)
            null
        }
    }
}
