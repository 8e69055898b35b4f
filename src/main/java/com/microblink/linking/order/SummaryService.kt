/*
 * Contract for sending scan results, returning the reply text on success or the error on failure.
 */
package com.microblink.linking.order

import com.microblink.core.ScanResults

interface SummaryService {

    suspend fun summarize(results: ScanResults) : Result<String>
}
