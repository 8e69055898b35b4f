/*
 * Converts a stored activity transition, a timestamp plus a motion type name, into a sensor
 * snapshot holding at most one motion reading. A timestamp of 0 or less gives a snapshot with no
 * motion reading.
 */
package tracking

import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.util.FsLog
import sensors.SensorSnapshot

internal data class TransitionActivityTrailPoint(
        val timestamp: Long,
        val activityEvent: String
) {
    fun toSensorSnapshot(): SensorSnapshot {

        // Enum valueOf throws IllegalArgumentException when activityEvent is not exactly the name
        // of a MotionType constant.
        val motionType = GoogleMotionReading.MotionType.valueOf(activityEvent)
        val activityType = motionType.detectedActivityType

        val motionReading = if (timestamp > 0) {
            // Picks the first constant whose detected activity type matches. It falls back to
            // UNKNOWN, logged as an error, when none matches.
            val activityName = GoogleMotionReading.MotionType.values().firstOrNull {
                it.detectedActivityType == activityType
            } ?: GoogleMotionReading.MotionType.UNKNOWN
            val googleMotionReadingTrigger = activityName.also {
                if (it === GoogleMotionReading.MotionType.UNKNOWN) {
                    FsLog.e("GoogleMotionReading", "Encountered unknown motion type with int: $activityType")
                }
            }
            GoogleMotionReading(timestamp, googleMotionReadingTrigger, null)
        } else {
            null
        }

        return SensorSnapshot(motionReading = motionReading)
    }
}
