/*
 * Converts a sensor snapshot into CameraImageProperties, turning each reading into a small map of
 * string values keyed by axis letters. The rotation vector feeds two maps: a quaternion keyed w,
 * x, y, z, and the orientation angles from its rotation matrix. Accelerometer and linear
 * acceleration are copied component by component. Gravity falls back to defaultGravity, so its map
 * is never empty. A null reading leaves its map empty but still passed to the result.
 */
package app.camera

import android.hardware.SensorManager
import com.melrario.camera.imageProcessingInfo.CameraImageProperties
import sensors.SensorSnapshot
import java.util.Objects

/**
 * Extension for [SensorSnapshot] .
 *
 * @receiver SensorSnapshot
 * @return CameraImageProperties built from five maps: quaternion and orientation calculated
 *         from the rotation vector, accelerometer, gravity and linear acceleration values
 *         of the sensor snapshot.
 *
 */
internal fun SensorSnapshot.toCameraProperties(): CameraImageProperties {
    val quaternionProps: HashMap<String, String> = HashMap()
    // Zero-filled, so if both quaternion attempts fail or the retry is skipped, all four entries
    // are recorded as "0.0".
    val quaternionValue = FloatArray(4)
    rotationVector?.let {
        try {
            SensorManager.getQuaternionFromVector(quaternionValue, it)
        } catch (iae: IllegalArgumentException) {
            // Retry with only the first four components of the vector.
            if (it.size > 4) {
                SensorManager.getQuaternionFromVector(
                    quaternionValue,
                    floatArrayOf(it[0], it[1], it[2], it[3]),
                )
            }
        }

        quaternionProps["w"] = quaternionValue[0].toString()
        quaternionProps["x"] = quaternionValue[1].toString()
        quaternionProps["y"] = quaternionValue[2].toString()
        quaternionProps["z"] = quaternionValue[3].toString()
    }
    logValues(quaternionProps, "Quaternion")

    // Read once into a local so the null check and the matrix calls see the same array.
    val rotationVector = this.rotationVector
    val rotationProps: HashMap<String, String> = HashMap()
    val orient = FloatArray(3)
    val rotation = FloatArray(9)

    rotationVector?.let {
        // The 9-element rotation matrix must be filled before getOrientation reads it.
        SensorManager.getRotationMatrixFromVector(
            rotation,
            it,
        )
        // getOrientation writes azimuth, pitch and roll in radians, stored under y, p and r.
        SensorManager.getOrientation(rotation, orient)
        rotationProps["y"] = orient[0].toString()
        rotationProps["p"] = orient[1].toString()
        rotationProps["r"] = orient[2].toString()
    }
    logValues(rotationProps, "Rotation")

    // LinkedHashMap keeps the x, y, z insertion order behind the HashMap type.
    val accelProps: HashMap<String, String> = LinkedHashMap()
    accelerometer?.let {
        // Assumes at least three components; a shorter array throws an index exception.
        accelProps["x"] = it[0].toString()
        accelProps["y"] = it[1].toString()
        accelProps["z"] = it[2].toString()
    }
    logValues(accelProps, "Accelerometer")

    val gravity = gravity.latestGravity() ?: defaultGravity
    val gravityProps: HashMap<String, String> = LinkedHashMap()
    gravityProps["x"] = gravity[0].toString()
    gravityProps["y"] = gravity[1].toString()
    gravityProps["z"] = gravity[2].toString()
    logValues(gravityProps, "gravity")

    val linearProps: HashMap<String, String> = LinkedHashMap()
    linearAcceleration?.let {
        linearProps["x"] = it[0].toString()
        linearProps["y"] = it[1].toString()
        linearProps["z"] = it[2].toString()
    }
    logValues(linearProps, "Acceleration")

    return CameraImageProperties(
        quaternionProperties = quaternionProps,
        rotationProperties = rotationProps,
        accelerometerProps = accelProps,
        gravityProps = gravityProps,
        linearAccelerationProps = linearProps,
    )
}

private fun logValues(data: HashMap<String, String>, type: String) {
    data.keys.forEach {
        Objects.toString(data[it])
    }
}
