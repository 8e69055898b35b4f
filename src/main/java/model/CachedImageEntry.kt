package model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.melrario.camera.ui.FileImagesCache.CaptureStatus

/**
 * The processing status of one captured image file, kept in the FileImageStatus table.
 */
@Entity(tableName = "FileImageStatus")
data class CachedImageEntry(
    @PrimaryKey val file: String,
    @ColumnInfo(name = "imageProcessStatus") val status: CaptureStatus,
)
