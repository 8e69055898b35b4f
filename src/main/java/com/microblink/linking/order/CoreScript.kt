/*
 * Pairs a retailer configuration with a script string.
 */
package com.microblink.linking.order

data class CoreScript(
        val configuration: RetailerConfig,
        val script: String
)
