/*
 * Room entity for a category name, keyed by an id the caller supplies.
 */
package app.storelisting

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LocationCategory(
    @PrimaryKey
    val categoryId: Long,
    val categoryName: String
)
