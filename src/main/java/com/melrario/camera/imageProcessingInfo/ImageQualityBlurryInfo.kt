/*
 * Holds a blur quality result, a confidence, its threshold and a version string, for Gson JSON and
 * for Android Parcels. The two floats use a flagged layout: an int 0 for null, or 1 followed by
 * the float. The version is written last with writeString, which carries a null value itself.
 */
package com.melrario.camera.imageProcessingInfo

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class ImageQualityBlurryInfo(
    @SerializedName("confidence")
    var confidence: Float? = null,

    @SerializedName("threshold")
    var threshold: Float? = null,

    @SerializedName("version")
    var version: String? = null,

    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (confidence == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            confidence?.let { parcel.writeFloat(it) }
        }
        if (threshold == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            threshold?.let { parcel.writeFloat(it) }
        }
        parcel.writeString(version)
    }

    companion object CREATOR : Parcelable.Creator<ImageQualityBlurryInfo> {
        override fun createFromParcel(parcel: Parcel): ImageQualityBlurryInfo {
            // Arguments are read in write order: the confidence flag and value, the threshold flag
            // and value, then the version string.
            return ImageQualityBlurryInfo(
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ImageQualityBlurryInfo?> {
            return arrayOfNulls(size)
        }
    }
}
