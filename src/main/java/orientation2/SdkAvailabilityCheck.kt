/*
 * Estimates tilt from the z value alone and reports availability when a gyroscope, calibrated or
 * uncalibrated, is present.
 */
package orientation2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.content.getSystemService
import kotlin.math.PI
import kotlin.math.asin

internal class SdkAvailabilityCheck : ImageProcessingCheck {
    override val sensorType: Int = 1
    override fun computeAngle(
        sensor: ImageProcessingCheck,
        sensorEventValues: List<Float>
    ): Float {
        val zAxis = sensorEventValues[2]
        // 9.81 approximates standard gravity in m/s²
        return (asin(zAxis.toDouble() / 9.81) / PI * 180).toFloat()
    }

    override fun isSensorAvailable(context: Context?): Boolean {
        val sensorManager: SensorManager? = context?.getSystemService<SensorManager>()
        val gyroscopeSensor = sensorManager?.getDefaultSensor(
            Sensor.TYPE_GYROSCOPE
        )
        // The uncalibrated gyroscope is queried only when no calibrated one exists; a null context
        // makes both lookups null.
        val availableSensor = gyroscopeSensor ?: sensorManager?.getDefaultSensor(
            Sensor.TYPE_GYROSCOPE_UNCALIBRATED
        )
        return availableSensor != null
    }
}
