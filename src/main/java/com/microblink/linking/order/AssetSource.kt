package com.microblink.linking.order

internal interface AssetSource {
    /**
     * The assets flag is passed through unchanged to choose where the manifest is read from.
     */
    suspend fun loadManifest(assets: Boolean): RetailerConfig?
    suspend fun resolveAsset(name: String, assets: Boolean): String?
    suspend fun verify(name: String, source: String): Boolean?
}
