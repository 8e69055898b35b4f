package filemanager

/** A captured picture file waiting to be processed, with its image uid (empty if none yet). */
data class ImageFileGroup(
    val path: String,
    val imageUid: String = "",
    val captureTime: Long = 0L
)
