/*
 * Writes one debug line per link result, with the account and its status.
 */
package com.microblink.linking

import com.microblink.core.Timberland

object LinkResultLogger {

    fun logLinkResult(linkResult: Pair<Account, Boolean>) =
        Timberland.d("linking retailer ${linkResult.first}, status ${linkResult.second}")
}
