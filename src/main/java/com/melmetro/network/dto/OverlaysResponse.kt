/*
 * Wraps the list of overlays carried by the top-level response object.
 */
package com.melmetro.network.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OverlaysResponse(
    val overlays: List<Overlay>,
)
