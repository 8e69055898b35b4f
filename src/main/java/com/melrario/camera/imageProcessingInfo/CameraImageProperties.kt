package com.melrario.camera.imageProcessingInfo

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * The device's sensor readings at capture time (quaternion, yaw/pitch/roll angles, accelerometer,
 * gravity and linear acceleration, each as named string values) plus the image-quality results
 * that are filled in while the picture is processed. ImageInfo copies every field from it.
 */
@Keep
class CameraImageProperties(
    quaternionProperties: HashMap<String, String> = HashMap(),
    rotationProperties: HashMap<String, String> = HashMap(),
    accelerometerProps: HashMap<String, String> = HashMap(),
    gravityProps: HashMap<String, String> = HashMap(),
    linearAccelerationProps: HashMap<String, String> = HashMap(),
) : Parcelable {
    var quaternion: HashMap<String, String> = quaternionProperties
    var angles: HashMap<String, String> = rotationProperties
    var accelerometer: HashMap<String, String> = accelerometerProps
    var gravity: HashMap<String, String> = gravityProps
    var acceleration: HashMap<String, String> = linearAccelerationProps
    var orientation: String? = null
    var cropLevel: Float = 0.0f
    var blurryInfo: ImageQualityBlurryInfo? = null
    var badAngleInfo: ImageQualityBadAngleInfo? = null
    var peldaTixInfo: PeldaTixInfo? = null

    override fun describeContents(): Int = 0

    // The read order in CREATOR must match this write order field for field.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        for (map in listOf(quaternion, angles, accelerometer, gravity, acceleration)) {
            parcel.writeInt(map.size)
            map.forEach { (key, value) ->
                parcel.writeString(key)
                parcel.writeString(value)
            }
        }
        parcel.writeString(orientation)
        parcel.writeFloat(cropLevel)
        parcel.writeInt(if (blurryInfo == null) 0 else 1)
        blurryInfo?.writeToParcel(parcel, flags)
        parcel.writeInt(if (badAngleInfo == null) 0 else 1)
        badAngleInfo?.writeToParcel(parcel, flags)
        parcel.writeInt(if (peldaTixInfo == null) 0 else 1)
        peldaTixInfo?.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<CameraImageProperties> {
        private fun readMap(parcel: Parcel): HashMap<String, String> {
            val map = HashMap<String, String>()
            repeat(parcel.readInt()) { map[parcel.readString() ?: ""] = parcel.readString() ?: "" }
            return map
        }

        override fun createFromParcel(parcel: Parcel): CameraImageProperties =
            CameraImageProperties(readMap(parcel), readMap(parcel), readMap(parcel), readMap(parcel), readMap(parcel)).apply {
                orientation = parcel.readString()
                cropLevel = parcel.readFloat()
                blurryInfo = if (parcel.readInt() == 0) null else ImageQualityBlurryInfo.CREATOR.createFromParcel(parcel)
                badAngleInfo = if (parcel.readInt() == 0) null else ImageQualityBadAngleInfo.CREATOR.createFromParcel(parcel)
                peldaTixInfo = if (parcel.readInt() == 0) null else PeldaTixInfo.CREATOR.createFromParcel(parcel)
            }

        override fun newArray(size: Int): Array<CameraImageProperties?> = arrayOfNulls(size)
    }
}
