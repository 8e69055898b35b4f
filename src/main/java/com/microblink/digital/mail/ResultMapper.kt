/*
 * Turns a JobStatus into JobResults, matching the exception's code to a JobStatusCode or falling
 * back to UNKNOWN; when there is no exception, both code and message are null.
 */
package com.microblink.digital.mail

import com.microblink.digital.JobResults
import com.microblink.digital.JobStatusCode
import com.microblink.digital.mail2.JobStatus

internal fun JobStatus.toJobResults() =
    JobResults(
        jobId,
        success,
        exception?.let { job -> JobStatusCode.values().find { job.code == it.code } ?: JobStatusCode.UNKNOWN },
        exception?.message
    )
