package capture

/**
 * How the scene camera is capturing: plain snapshots, manual alignment of a puzzle piece, or a
 * retake of an image already taken.
 */
enum class CaptureMode {
    SNAPSHOT,
    MANUAL_ALIGNMENT,
    RETAKE
}
