/*
 * Holds a bad-angle quality result, an angle and its threshold, both optional, under the JSON keys
 * angle and threshold and across Android Parcels. writeToParcel writes each field as an int
 * presence flag, 0 for null and 1 for present, followed by the float only when it is present.
 * CREATOR.createFromParcel reads flag and value back in that same order, so the two must change
 * together.
 */
package com.melrario.camera.imageProcessingInfo

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class ImageQualityBadAngleInfo(
    @SerializedName("angle")
    var angle: Float? = null,

    @SerializedName("threshold")
    var threshold: Float? = null,

    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * For angle = null and threshold = 5.0 the parcel gets 0, then 1, then 5.0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (angle == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            angle?.let { parcel.writeFloat(it) }
        }
        if (threshold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            threshold?.let { parcel.writeFloat(it) }
        }
    }

    companion object CREATOR : Parcelable.Creator<ImageQualityBadAngleInfo> {
        override fun createFromParcel(parcel: Parcel): ImageQualityBadAngleInfo {
            return ImageQualityBadAngleInfo(
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<ImageQualityBadAngleInfo?> {
            return arrayOfNulls(size)
        }
    }
}
