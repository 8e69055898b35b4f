package com.melmetro.network.dto

import com.squareup.moshi.JsonClass
import app.profile.ProfileAttributes

/**
 * Both fields may be absent or null in the JSON. For example, {"age":null} maps to age -1 and
 * gender "unknown".
 */
@JsonClass(generateAdapter = true)
data class ProfileAttributesDto(
    val age: Int?,
    val gender: String?,
) {
    /** The first constructor field keeps its default; missing values fall back to -1 and "unknown". */
    fun toProfileAttributes(): ProfileAttributes =
        ProfileAttributes(
            age = age ?: -1,
            gender = gender ?: "unknown",
        )
}
