package extensions

import com.melrario.camera.imageProcessingInfo.CameraImageProperties
import sensors.DeviceSensorManager

/** The sensor readings of this moment, to be stored with the image being processed. */
fun DeviceSensorManager.cameraImageProperties(): CameraImageProperties =
    CameraImageProperties(
        HashMap(quaternion), HashMap(angles), HashMap(accelerometerValues),
        HashMap(gravityValues), HashMap(acceleration)
    )
