/*
 * Delivers scan results found for given credentials, or a failure.
 */
package com.microblink.digital

import com.microblink.core.ScanResults

interface MessagesCallback {
    fun onComplete(credential: PasswordCredentials, result: List<ScanResults>)
    
    fun onException(throwable: Throwable)
}
