/*
 * Holds optional address parts and joins them into one space-separated string.
 */
package com.microblink.internal.merchant.dto

data class MerchantAddress(
    val street: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zipCode: String? = null,
    val country: String? = null
) {
    /**
     * All four separators are always written, so missing parts leave gaps: only city "Austin"
     * gives " Austin   ", with one leading and three trailing spaces.
     */
    fun toFormattedAddress(): String {
        return buildString {
            street?.let { append(it) }
            append(" ")
            city?.let { append(it) }
            append(" ")
            state?.let { append(it) }
            append(" ")
            zipCode?.let { append(it) }
            append(" ")
            country?.let { append(it) }
        }
    }
}
