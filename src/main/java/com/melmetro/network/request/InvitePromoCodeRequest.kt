/*
 * Request body carrying one flag, false unless set; Moshi generates its adapter.
 */
package com.melmetro.network.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvitePromoCodeRequest
constructor(
    val userDeclaredNoInvitePromocode: Boolean = false
)
