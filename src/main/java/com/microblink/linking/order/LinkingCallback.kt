/*
 * Callback receiving scan results with country and session, tracking info, log messages and string
 * parameters.
 */
package com.microblink.linking.order

import com.microblink.core.ScanResults

interface LinkingCallback {
    fun onResult(results: ScanResults, countryCode: String, sessionId: String, linking: Boolean)
    fun onInfo(info: TrackInfo)
    fun onMessage(message: LogMessage)
    fun onParameters(parameters: Map<String, String>)
}
