/*
 * Playback result: idle, or a failure carrying a message and resume delay.
 */
package playback

import app.time.TimeInterval

sealed class Outcome {
    class Idle : Outcome()
    class Failure(val message: String, val resumeCapturingDelay: TimeInterval) : Outcome()
}
