package app.capture

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The camera that took a picture and the rotation, in degrees, that the picture was taken at.
 */
@Keep
class OrientationInfo(
    @SerializedName("camera-id")
    val cameraId: Int,
    @SerializedName("orientation-degrees")
    val orientationDegrees: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(cameraId)
        parcel.writeInt(orientationDegrees)
    }

    override fun equals(other: Any?): Boolean =
        other is OrientationInfo && cameraId == other.cameraId && orientationDegrees == other.orientationDegrees

    override fun hashCode(): Int = 31 * cameraId + orientationDegrees

    companion object CREATOR : Parcelable.Creator<OrientationInfo> {
        override fun createFromParcel(parcel: Parcel): OrientationInfo =
            OrientationInfo(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<OrientationInfo?> = arrayOfNulls(size)
    }
}
