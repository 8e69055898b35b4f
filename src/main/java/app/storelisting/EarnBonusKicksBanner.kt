/*
 * Room entity for one bonus banner row. The id defaults to 0, so Room assigns a fresh key on
 * insert.
 */
package app.storelisting

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class EarnBonusKicksBanner(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val friendImageUrl: String,
    val friendName: String,
    val bonusAmountType: Int,
    val skLink: String,
    val kickAmount: Int,
    val descriptionText: String
)
