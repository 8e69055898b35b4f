/*
 * Defines a Room table row for one promotional unit, keyed by promoUnitId.
 */
package app.storelisting

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PromoUnit(
    @PrimaryKey val promoUnitId: Long,
    val timestamp: Long,
    val priority: String,
    val mainImageUrl: String,
    val skLink: String?,
)
