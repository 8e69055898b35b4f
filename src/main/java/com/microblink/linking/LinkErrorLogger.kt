/*
 * Writes a throwable to Timberland's error log, as linkAccounts does from its catch step.
 */
package com.microblink.linking

import com.microblink.core.Timberland

class LinkErrorLogger {

    fun log(error: Throwable) {
        Timberland.e(error)
    }
}
