/*
 * Reports a job's results for given credentials, or its failure.
 */
package com.microblink.digital

interface JobResultsCallback {
    fun onComplete(credential: PasswordCredentials, result: JobResults)
    
    fun onException(throwable: Throwable)
}
