package retake

/**
 * The image being retaken: its position in the scene, its capture time and its uid; the new
 * capture takes over the position and time.
 */
data class RetakeData(
    val position: Int,
    val timestamp: Long,
    val imageUid: String
)
