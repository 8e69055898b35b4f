package sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import leveler.VerticalSensor
import orientation2.FileSystemCheck
import orientation2.SdkAvailabilityCheck
import kotlin.math.sqrt

/**
 * The camera scene's device sensors: keeps the latest rotation, accelerometer, gravity and linear
 * acceleration readings (stored with each image), feeds the leveler and tells when the phone moves
 * too much for a sharp picture (blur prevention).
 */
class DeviceSensorManager(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    private val gravity = MutableLiveData<List<Float>>()
    private val moving = MutableLiveData(false)
    private val accelerometer = MutableSharedFlow<List<Float>>(extraBufferCapacity = 1)

    val accelerometerFlow: Flow<List<Float>> = accelerometer.asSharedFlow()

    /** The leveler's sensor; null until [start] found an accelerometer or gravity sensor. */
    var verticalSensor: VerticalSensor? = null
        private set

    val quaternion = HashMap<String, String>()
    val angles = HashMap<String, String>()
    val accelerometerValues = HashMap<String, String>()
    val gravityValues = HashMap<String, String>()
    val acceleration = HashMap<String, String>()

    fun gravityData(): LiveData<List<Float>> = gravity

    /** True while the phone moves faster than [MOVEMENT_THRESHOLD] m/s². */
    fun blurPreventionData(): LiveData<Boolean> = moving

    fun start(context: Context) {
        val manager = sensorManager ?: return
        listOf(
            Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION
        ).forEach { type ->
            manager.getDefaultSensor(type)?.let { manager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI) }
        }
        // The gyroscope-backed strategy where there is a gyroscope, else the accelerometer one.
        val gyroscope = SdkAvailabilityCheck()
        val accelerometer = FileSystemCheck()
        verticalSensor = when {
            gyroscope.isSensorAvailable(context) -> VerticalSensor(gyroscope, SensorManager.SENSOR_DELAY_GAME)
            accelerometer.isSensorAvailable(context) -> VerticalSensor(accelerometer, SensorManager.SENSOR_DELAY_UI)
            else -> null
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val values = event.values.toList()
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                val q = FloatArray(4)
                SensorManager.getQuaternionFromVector(q, event.values)
                put(quaternion, listOf("w", "x", "y", "z"), q.toList())
                val matrix = FloatArray(9)
                val orientation = FloatArray(3)
                SensorManager.getRotationMatrixFromVector(matrix, event.values)
                SensorManager.getOrientation(matrix, orientation)
                put(angles, listOf("yaw", "pitch", "roll"), orientation.map { Math.toDegrees(it.toDouble()).toFloat() })
            }
            Sensor.TYPE_ACCELEROMETER -> {
                put(accelerometerValues, AXES, values)
                accelerometer.tryEmit(values)
            }
            Sensor.TYPE_GRAVITY -> {
                put(gravityValues, AXES, values)
                gravity.postValue(values)
            }
            Sensor.TYPE_LINEAR_ACCELERATION -> {
                put(acceleration, AXES, values)
                val magnitude = sqrt(values.take(3).sumOf { (it * it).toDouble() })
                val isMoving = magnitude > MOVEMENT_THRESHOLD
                if (moving.value != isMoving) moving.postValue(isMoving)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun put(map: HashMap<String, String>, keys: List<String>, values: List<Float>) {
        keys.forEachIndexed { i, key -> values.getOrNull(i)?.let { map[key] = it.toString() } }
    }

    private companion object {
        val AXES = listOf("x", "y", "z")
        const val MOVEMENT_THRESHOLD = 1.5
    }
}
