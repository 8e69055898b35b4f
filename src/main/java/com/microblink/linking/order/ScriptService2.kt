/*
 * Suspend contract for fetching retailers, a named SDK resource and RetailerConfig.
 */
package com.microblink.linking.order

internal interface ScriptService2 {
    suspend fun remote(): String?

    suspend fun retailer(name: String): String?

    suspend fun remote(source: String): RetailerConfig
}
