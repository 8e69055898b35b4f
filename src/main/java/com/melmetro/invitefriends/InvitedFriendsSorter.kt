/*
 * Orders invited friends for display, first by a status derived from each friend's flags (pending,
 * then activated, then expired) and then by the newest join time within the same status.
 */
package com.melmetro.invitefriends

import com.melmetro.invitefriends.InvitedFriendsSorter.InviteFriendStatus.ACTIVATED
import com.melmetro.invitefriends.InvitedFriendsSorter.InviteFriendStatus.EXPIRED
import com.melmetro.invitefriends.InvitedFriendsSorter.InviteFriendStatus.PENDING
import app.lookbook.model.InvitedFriend

internal class InvitedFriendsSorter : Comparator<InvitedFriend> {
    /**
     * Example: two pending friends who joined at 100 and 200 tie on status, so compareByScore
     * returns 200.compareTo(100) = 1, and the friend who joined at 200 sorts first.
     */
    override fun compare(first: InvitedFriend, second: InvitedFriend): Int =
        compareStatus(first, second).takeIf { it != 0 } ?: compareByScore(first, second)

    // Pending friends come first, then activated ones, then expired ones
    fun compareStatus(first: InvitedFriend, second: InvitedFriend): Int = when {
        getStatus(first) == getStatus(second) -> 0
        getStatus(first) == PENDING -> -1
        getStatus(second) == PENDING -> 1
        // This is reached only when neither friend is pending and the statuses differ, so the pair
        // is activated against expired.
        getStatus(first) == ACTIVATED -> -1
        getStatus(second) == ACTIVATED -> 1
        else -> 0
    }

    // Most recently joined first
    fun compareByScore(first: InvitedFriend, second: InvitedFriend) =
        second.joinedTimestamp.compareTo(first.joinedTimestamp)

    fun getStatus(friend: InvitedFriend): InviteFriendStatus =
        if (friend.kicksAwarded) {
            ACTIVATED
        } else if (friend.timeLeftInMillis > 0) {
            PENDING
        } else {
            EXPIRED
        }

    enum class InviteFriendStatus { PENDING, ACTIVATED, EXPIRED }
}
