/*
 * Parses an optional JSON payload into user info and stores it as analytics request info tagged
 * with the client's uuid. Failures are logged and recorded as a tracked event instead of
 * propagating.
 */
package com.microblink.linking.order

import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.UserInfo

internal class AnalyticsSender(private val json: String?, private val client: WebLinkingClient) {
    suspend fun send() {
        try {
            // A null payload skips everything.
            json?.also {
                val info = SerializationUtils.gson.fromJson(json, UserInfo::class.java)

                client.userInfoStore.setAnalytics(info.toRequestInfo(client.configuration.uuid))
            }
        } catch (e: Throwable) {
            Timberland.e(e)
            client.analytics.add(Track(name = "brAnalytics Failed", userInfo = UserInfo(e.message)))
        }
    }
}
