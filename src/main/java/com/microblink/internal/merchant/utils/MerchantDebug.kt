/*
 * Writes merchant debug messages under one shared MERCHANT_MANAGER log tag.
 */
package com.microblink.internal.merchant.utils

import com.microblink.core.Timberland

private const val MERCHANT_MANAGER = "MERCHANT_MANAGER"

internal fun log(message: String) {
    Timberland.tag(MERCHANT_MANAGER).d(message)
}
