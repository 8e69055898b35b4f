/*
 * Reads the promo code out of a referrer string made of '&'-separated key=value pairs.
 */
package com.melmetro.app.logging

// referrer data string whose params are separated by '&'
data class GoogleReferrerData(val raw: String) {
    fun getPromoCode(): String? {
        val params = raw.split(pairSeparator)
        for (param in params) {
            val kn = param.split(keyValueSeparator)
            // The first pair keyed "promo_code" that carries a value wins. A bare key is skipped.
            if (kn.first() == promoCodeParam && kn.size > 1) {
                return kn[1]
            }
        }
        return null
    }
}
