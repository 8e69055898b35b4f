/*
 * Holds an overlay payload whose snake_case JSON keys map onto Kotlin properties through @Json
 * names. Poppable keeps its own name as the key, and every field is non-null and therefore
 * required.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Overlay(
    @param:Json(name = "ball_views")
    val ballViews: BallViews,

    @param:Json(name = "overlay_type")
    val overlayType: String,

    @param:Json(name = "tap_to_dismiss")
    val tapToDismiss: Boolean,

    @param:Json(name = "target_skurl")
    val targetSkurl: String,

    @param:Json(name = "fly_up")
    val flyUp: Boolean,

    @param:Json(name = "points_response")
    val pointsResponse: PointsResponse,

    val poppable: Boolean,
)
