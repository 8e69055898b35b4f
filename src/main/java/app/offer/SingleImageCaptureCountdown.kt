package app.offer

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * When the single-image capture countdown started for a product family, and whether the user
 * skipped it by hand.
 */
@Entity
data class SingleImageCaptureCountdown(
    @PrimaryKey val productFamilyId: String,
    val timestamp: Long?,
    @ColumnInfo(name = "userManualSkip") val isUserManualSkip: Boolean
)
