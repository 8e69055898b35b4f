/*
 * Contract for creating a job asynchronously. createJob returns a Task that completes with
 * JobResults, and close() releases the implementation once no more jobs will be created.
 */
package com.microblink.digital.mail2

import com.google.android.gms.tasks.Task
import com.microblink.digital.JobResults
import java.io.Closeable
import java.util.Date

internal interface JobService : Closeable {

    fun createJob(
        provider: String,
        email: String,
        credentials: String?,
        clientUserId: String?,
        overrideEndpoint: String?,
        overrideDate: Date?,
        overrideTimestamp: Long?,
        eml: String?,
        countryCode: String?,
    ): Task<JobResults>
}
