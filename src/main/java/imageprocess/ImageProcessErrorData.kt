package imageprocess

/**
 * Equality ignores captureTime and file paths. Repeated errors for one image and message compare
 * equal even when captured at different times.
 */
data class ImageProcessErrorData(
    val eventMessage: String,
    val imageUid: String,
    val captureTime: Long,
    val originalImageFilePath: String = "",
    val croppedImageFilePath: String = "",
    val thumbnailImageFilePath: String = ""
) {
    // Two entries are equal when imageUid and eventMessage match; the other fields are ignored.
    override fun equals(other: Any?): Boolean {
        if (other is ImageProcessErrorData) {
            if (imageUid == other.imageUid && eventMessage == other.eventMessage) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        return 31 * imageUid.hashCode() + eventMessage.hashCode()
    }
}
