/*
 * Lets sensor checks be swapped: each gives an availability test and a raw angle, which
 * correctedAngle offsets and signs.
 */
package orientation2

import android.content.Context
import com.melrario.camera.sensorManager.RotationState
import kotlin.math.sign

/**
 * Sensor interface via strategy design pattern
 */
internal interface ImageProcessingCheck {
    val sensorType: Int
    fun isSensorAvailable(context: Context?): Boolean
    fun computeAngle(
        sensor: ImageProcessingCheck,
        sensorEventValues: List<Float>
    ): Float

    fun correctedAngle(
        sensorEventList: List<Float>,
        rotationState: RotationState,
        sensorAngle: Float?
    ): Float {
        val angle = computeAngle(this, sensorEventList)
        // Portrait takes the sign from index 1, else index 0; e.g. angle 30, offset 10, value -2
        // gives -20, and a zero value gives 0.
        val sign = sign(sensorEventList[if (rotationState == RotationState.PORTRAIT) 1 else 0])
        return sign * (angle - (sensorAngle ?: 0f))
    }

}
