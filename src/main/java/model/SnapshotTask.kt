package model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per scene: how many image rows the scene has so far (index), and whether the scene's
 * image count stands at that row (isCurrent), so that the next image starts a new row.
 */
@Entity
data class SnapshotTask(
    @PrimaryKey @JvmField val sceneUid: String,
    @ColumnInfo(name = "images_row_count") @JvmField val index: Int = 0,
    @ColumnInfo(name = "add_row_on_next_image") @JvmField var isCurrent: Boolean = false,
)
