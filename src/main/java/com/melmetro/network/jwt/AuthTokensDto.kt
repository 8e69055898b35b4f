package com.melmetro.network.jwt

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The JWT pair: a short-lived access token and the refresh token that renews it.
 */
@JsonClass(generateAdapter = true)
data class AuthTokensDto(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "refresh_token") val refreshToken: String
)
