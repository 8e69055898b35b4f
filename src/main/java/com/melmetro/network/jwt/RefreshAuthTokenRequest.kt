/*
 * Moshi request body for refresh, sending the token as refresh_token.
 */
package com.melmetro.network.jwt

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RefreshAuthTokenRequest(
    @Json(name = "refresh_token") val refreshToken: String
)
