/*
 * Room entity for one invited friend, keyed by userId, with kicks award and join details.
 */
package app.lookbook.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class InvitedFriend(
    @PrimaryKey val userId: String,
    val name: String?,
    val kicksAward: Int,
    val kicksAwarded: Boolean,
    val timeLeftInMillis: Int,
    val joinedTimestamp: Long
)
