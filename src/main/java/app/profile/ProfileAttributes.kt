/*
 * Room entity storing one profile's age and gender; getAgeText shows "unknown" when age is null.
 */
package app.profile

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ProfileAttributes(
    @PrimaryKey val id: Int = 1,
    val age: Int?,
    val gender: String,
) {
    fun getAgeText(): String {
        return age?.toString() ?: "unknown"
    }
}
