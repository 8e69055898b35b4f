/*
 * Computes a tilt angle in degrees from three-axis sensor values and reports availability when the
 * device has a default accelerometer.
 */
package orientation2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.core.content.getSystemService
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.sqrt

internal class FileSystemCheck : ImageProcessingCheck {

    override val sensorType: Int = 2

    override fun computeAngle(
        sensor: ImageProcessingCheck,
        sensorEventValues: List<Float>
    ): Float {
        val xAxis = sensorEventValues[0]
        val yAxis = sensorEventValues[1]
        val zAxis = sensorEventValues[2]
        // Tilt is the vector's elevation out of the x-y plane, from -90 to 90; e.g. x=3, y=4, z=5
        // gives magnitude 5 and atan2(5, 5) = 45°.
        val magnitude = sqrt(xAxis * xAxis + yAxis * yAxis)
        return (atan2(zAxis.toDouble(), magnitude.toDouble()) * 180 / PI).toFloat()
    }

    override fun isSensorAvailable(context: Context?): Boolean {
        val sensorManager: SensorManager? = context?.getSystemService<SensorManager>()
        // A null context yields a null manager, so the check returns false.
        return sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
    }
}
