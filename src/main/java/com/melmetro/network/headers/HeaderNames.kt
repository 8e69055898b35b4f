/*
 * Collects the HTTP header names that the request interceptors write to outgoing calls and read
 * back from responses, as compile-time constants so every interceptor uses one spelling.
 */
package com.melmetro.network.headers

object HeaderNames {
    // --- Auth/Replay/Client identity ---
    const val headerClientKey                   = "X-K"
    const val headerMac                         = "X-Mac"
    const val headerUserId                      = "X-User-Id"
    const val headerDeviceId                    = "X-Device-Id"
    const val headerApiKey                      = "X-API-Key"

    // --- Client/device info ---
    const val headerDevice                      = "X-Device"
    const val headerSys                         = "X-Sys"
    const val headerScreen                      = "X-Screen"
    /**
     * addDeviceHeaders fills this with deviceInfo.screenWidth.
     */
    const val headerHeap                        = "X-Heap"
    const val headerApp                         = "X-App"
    const val headerSts                         = "X-Sts"
    const val headerClientCapabilities          = "X-Client-Capabilities"

    // --- Geo/adv ---
    const val headerGeoLocation                 = "X-Geo-Location"
    const val headerAdvId                       = "X-Adv-Id"

    // --- Auth tokens ---
    const val headerAuthorization               = "Authorization"
    /**
     * Read from legacy responses rather than sent; legacyInterceptor passes its value to
     * AuthTokenHandler.saveToken.
     */
    const val headerToken                       = "X-Token"
}
