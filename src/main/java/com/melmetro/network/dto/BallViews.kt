package com.melmetro.network.dto

import com.squareup.moshi.JsonClass

/**
 * views has no default, so a payload without it fails to parse.
 */
@JsonClass(generateAdapter = true)
data class BallViews(
    val views: List<View>
)
