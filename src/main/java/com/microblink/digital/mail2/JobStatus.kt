/*
 * Gson model of the create_job reply, holding a success flag, the job id and optional failure
 * details.
 */
package com.microblink.digital.mail2

import com.google.gson.annotations.SerializedName

internal data class JobStatus (
    @SerializedName("success")
    val success: Boolean? = false,
    @SerializedName("job_id")
    val jobId: Long? = null,
    @SerializedName("error")
    val exception: JobFailure? = null
)
