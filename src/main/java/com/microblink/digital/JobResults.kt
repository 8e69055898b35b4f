package com.microblink.digital

import androidx.annotation.Keep

/**
 * Class containing the results job.
 *
 * @property id         The job ID.
 * @property success    True only if the job had been completed without any errors or any of the invalid parameters provided
 * @property code       The job status code
 * @property message    An optional error message.
 */
@Keep
data class JobResults(
    val id: Long? = null,
    val success: Boolean? = false,
    val code: JobStatusCode? = JobStatusCode.NONE,
    val message: String? = null
)
