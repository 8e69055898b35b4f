/*
 * Gson model for an extra order line; every field is optional and defaults to null.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class OrderAdditionalLine(

        @SerializedName("type") val type: String?=null,

        @SerializedName("text") val text: String?=null,

        @SerializedName("lineNumber") val lineNumber: Int?=null
)
