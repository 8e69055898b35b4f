/*
 * Gson-mapped error details from the server, with an optional code and message that both default
 * to null.
 */
package com.microblink.digital.mail2

import com.google.gson.annotations.SerializedName

data class JobFailure(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("message")
    val message: String? = null,
)
