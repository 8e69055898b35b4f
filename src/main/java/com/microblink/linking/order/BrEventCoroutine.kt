/*
 * Turns an event payload string into analytics entries on the client. Credentials of the stored
 * account for the configured retailer are passed to replaceTemplates with the text, and the result
 * is read either as a JSON array of events or as one JSON object. Each event object gets a
 * timestamp in epoch milliseconds before it is added to client.analytics. A null payload, or any
 * thrown error, is recorded as a Parse Events track instead.
 */
package com.microblink.linking.order

import com.google.gson.JsonObject
import com.microblink.core.Timberland
import com.microblink.core.internal.SerializationUtils
import com.microblink.linking.internal.UserInfo
import java.util.Date

internal class BrEventCoroutine(
    private val value: String?,
    private val client: WebLinkingClient
) {

    suspend fun run() {
        try {
            value?.let { eventJson ->
                val accounts = mutableSetOf<String>()
                // Credentials of the stored account for the configured retailer
                client.accountStore.account(client.configuration.retailer)?.credentials?.let {
                    accounts.add(it.username())
                    accounts.add(it.password())
                }
                val json = replaceTemplates(eventJson, accounts)

                // Only the first character decides the shape. An empty result makes first() throw
                // NoSuchElementException, which the outer catch records as a Parse Events track.
                if (json.first() == '[') {
                    json.parseJsonArray().forEach { event ->
                        runCatching {
                            val jed: JsonObject? = event.asJsonObject
                            jed?.let {
                                it.addProperty("timestamp", Date().time)
                                client.analytics.add(it)
                            }
                        }.onFailure {
                            Timberland.e(it)
                        }
                    }
                } else {
                    SerializationUtils.gson.fromJson(json, JsonObject::class.java)
                        .apply {
                            addProperty("timestamp", Date().time)
                        }.let {
                            client.analytics.add(it)
                        }
                }

            } ?: run {
                client.analytics.add(
                    Track(
                        name = "Parse Events",
                        userInfo = UserInfo(message = "Failed to parse json text")
                    )
                )
            }
        } catch (e: Throwable) {
            Timberland.e(e)
            client.analytics.add(
                Track(
                    name = "Parse Events",
                    userInfo = UserInfo(message = e.message)
                )
            )
        }

    }
}
