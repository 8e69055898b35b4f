/*
 * Bundles processing context for a capture: camera id, orientation in degrees, app version name,
 * an EXIF comparison, device info and orientation info. It serves Gson JSON, where
 * ProbeImageProperties embeds it as processing_info, and Android Parcels. By default, device info
 * is built from the version name and orientation info from the camera id and degrees.
 * createFromParcel passes all six values, so those defaults apply only when callers construct it
 * without them.
 */
package com.melrario.camera.imageProcessingInfo

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import app.capture.DeviceInfo2
import app.capture.ExifComparison
import app.capture.OrientationInfo

@Keep
data class ProcessingInfo(
    var cameraId: Int,
    private var orientationDegrees: Int,
    var versionName: String,
    @SerializedName("exif-info")
    private var exifInfo: ExifComparison,
    @SerializedName("device-info")
    private var deviceInfo: DeviceInfo2 = DeviceInfo2(versionName),
    @SerializedName("orientation-info")
    private var orientationInfo: OrientationInfo = OrientationInfo(cameraId, orientationDegrees),
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all six properties, including the private ones, matching the fields that hashCode
     * mixes in.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProcessingInfo) return false

        if (cameraId != other.cameraId) return false
        if (orientationDegrees != other.orientationDegrees) return false
        if (versionName != other.versionName) return false
        if (exifInfo != other.exifInfo) return false
        if (deviceInfo != other.deviceInfo) return false
        if (orientationInfo != other.orientationInfo) return false

        return true
    }

    override fun hashCode(): Int {
        // Each step multiplies by 31 and adds the next field's hash, in the same order as equals.
        // Camera id 1 and 90 degrees give 31 * 1 + 90 = 121 before the version name is mixed in.
        var result = cameraId
        result = 31 * result + orientationDegrees
        result = 31 * result + versionName.hashCode()
        result = 31 * result + exifInfo.hashCode()
        result = 31 * result + deviceInfo.hashCode()
        result = 31 * result + orientationInfo.hashCode()
        return result
    }

    /**
     * Only the EXIF comparison and the device info appear in this text.
     */
    override fun toString(): String {
        return StringBuffer().append(exifInfo.toString())
            .append(deviceInfo.toString())
            .toString()
    }

    /**
     * The primitives and the version name go first, then each nested object writes itself into the
     * same parcel. createFromParcel reads them in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cameraId)
        parcel.writeInt(orientationDegrees)
        parcel.writeString(versionName)
        exifInfo.writeToParcel(parcel, flags)
        deviceInfo.writeToParcel(parcel, flags)
        orientationInfo.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<ProcessingInfo> {
        override fun createFromParcel(parcel: Parcel): ProcessingInfo {
            return ProcessingInfo(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                ExifComparison.CREATOR.createFromParcel(parcel),
                DeviceInfo2.CREATOR.createFromParcel(parcel),
                OrientationInfo.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ProcessingInfo?> {
            return arrayOfNulls(size)
        }
    }
}
