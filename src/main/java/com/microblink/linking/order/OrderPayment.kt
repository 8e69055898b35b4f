/*
 * Gson model of a payment: the JSON keys match the property names, every field is nullable and
 * defaults to null, and amount is read as a Float.
 */
package com.microblink.linking.order

import com.google.gson.annotations.SerializedName

data class OrderPayment(
    @field:SerializedName("amount") val amount: Float? = null,
    @field:SerializedName("method") val method: String? = null,
    @field:SerializedName("cardType") val cardType: String? = null,
    @field:SerializedName("cardIssuer") val cardIssuer: String? = null,
    @field:SerializedName("code") val code: String? = null
)
