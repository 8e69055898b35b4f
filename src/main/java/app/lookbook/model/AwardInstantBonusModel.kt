package app.lookbook.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A record to track the instant bonuses that have been collected by the user
 *
 * @property storyId The story id of the item being claimed
 *
 */
@Entity
data class AwardInstantBonusModel(
    @PrimaryKey(autoGenerate = true)
    val awardInstantBonusId: Int = 0,
    val storyId: String? = null,
    val lookBookItemId: String? = null
)
