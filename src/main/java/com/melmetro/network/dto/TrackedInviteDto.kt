/*
 * Holds one invited friend as read from JSON and converts it to InvitedFriend.
 */
package com.melmetro.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.lookbook.model.InvitedFriend

@JsonClass(generateAdapter = true)
data class TrackedInviteDto(
    @Json(name = "user_id") val userId: String,
    val name: String,
    @Json(name = "kicks_award") val kicksAward: Int,
    @Json(name = "activity_type") val activityType: Int,
    @Json(name = "time_left") val timeLeft: Int,
    val timestamp: Long
) {
    /**
     * Arguments go by position in the listed order. activityType becomes a Boolean that is false
     * only for 1, so 0 or 2 both give true.
     */
    fun toInvitedFriend() = InvitedFriend(
        userId,
        name,
        kicksAward,
        activityType != 1,
        timeLeft,
        timestamp
    )
}
