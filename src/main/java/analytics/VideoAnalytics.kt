package analytics

/**
 * Reports errors that the app handles (video playback errors among them) to the crash reporter.
 */
interface VideoAnalytics {
    fun reportException(throwable: Throwable)
}
