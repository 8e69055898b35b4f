/*
 * Declares suspend operations that fetch a retailer configuration or a named script, both chosen
 * by an assets flag, and write UTF-8 text reporting success.
 */
package com.microblink.linking.order

interface AssetSource {
    suspend fun configuration(assets: Boolean): RetailerConfig?
    suspend fun script(name: String, assets: Boolean): String?
    suspend fun writeUtf8(assetName: String, json: String): Boolean
}
