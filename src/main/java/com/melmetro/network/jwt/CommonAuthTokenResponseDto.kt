package com.melmetro.network.jwt

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The "common" block of an auth response: the JWT pair the server issued.
 */
@JsonClass(generateAdapter = true)
data class CommonAuthTokenResponseDto(
    @Json(name = "tokens") val tokens: AuthTokensDto
)
