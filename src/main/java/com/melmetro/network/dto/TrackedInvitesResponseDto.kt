/*
 * Holds the invite list read from a response's friends_activity_list key.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackedInvitesResponseDto(@Json(name = "friends_activity_list") val trackedInvites: List<TrackedInviteDto>)
