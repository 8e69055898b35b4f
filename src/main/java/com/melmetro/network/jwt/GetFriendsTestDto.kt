package com.melmetro.network.jwt

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Answer of the friends-activity call made with a JWT, used to try the JWT path.
 */
@JsonClass(generateAdapter = true)
data class GetFriendsTestDto(
    @Json(name = "friends_activity_list") val friendsActivity: List<com.melmetro.network.dto.TrackedInviteDto>
)
