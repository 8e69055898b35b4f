package app.discover

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A promo unit shown on the discover tab, cached with the time its response arrived.
 */
@Entity
data class DiscoverPromoUnit(
    @PrimaryKey val promoUnitId: Long,
    val timestamp: Long,
    val priority: String,
    val mainImageUrl: String,
    val skLink: String?
)
