/*
 * Holds the guest-creation response read from JSON, mapping snake_case keys to camelCase
 * properties; every property is non-null, so an absent or null value makes parsing fail.
 */
package com.melmetro.network.dto.splashscreen

import com.melmetro.network.dto.ClientAppUiFlagsDto
import com.melmetro.network.jwt.CommonAuthTokenResponseDto
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateGuestDto(
    @Json(name = "user_id")
    val userId: String,
    @Json(name = "session_key_base64_enc")
    val sessionKeyBase64Enc: String,
    val country: Int,
    @Json(name = "client_app_ui_flags")
    val clientAppUiFlags: ClientAppUiFlagsDto,
    val common: CommonAuthTokenResponseDto
)
