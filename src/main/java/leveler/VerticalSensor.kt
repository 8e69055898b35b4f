package leveler

import com.melrario.camera.sensorManager.RotationState
import orientation2.ImageProcessingCheck

/**
 * The leveler's sensor: one of the angle strategies of orientation2 (gyroscope or accelerometer
 * based) with the rate its readings come at.
 */
class VerticalSensor internal constructor(
    private val check: ImageProcessingCheck,
    private val delay: Int
) {
    fun sensorDelay(): Int = delay

    /** Degrees the phone leans from the anchor angle, signed by the side it leans to. */
    fun calculateVerticalDegree(values: List<Float>, rotationState: RotationState, anchor: Float?): Float =
        check.correctedAngle(values, rotationState, anchor)
}
