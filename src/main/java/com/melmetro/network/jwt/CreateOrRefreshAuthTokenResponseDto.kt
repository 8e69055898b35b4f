package com.melmetro.network.jwt

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Body of create_auth_token and refresh_auth_token: the new token pair under "data".
 */
@JsonClass(generateAdapter = true)
data class CreateOrRefreshAuthTokenResponseDto(
    @Json(name = "data") val data: CommonAuthTokenResponseDto
)
