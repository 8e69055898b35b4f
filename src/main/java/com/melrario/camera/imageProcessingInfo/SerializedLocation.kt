/*
 * Wraps a platform Location as a Parcelable: writeToParcel stores the location as a nested
 * parcelable and CREATOR reads it back in the same order.
 */
package com.melrario.camera.imageProcessingInfo

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SerializedLocation(
    val location: Location
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SerializedLocation> {
        override fun createFromParcel(parcel: Parcel): SerializedLocation {
            // The !! throws when the parcel yields a null location, since the field is non-null.
            return SerializedLocation(parcel.readParcelable(SerializedLocation::class.java.classLoader)!!)
        }

        override fun newArray(size: Int): Array<SerializedLocation?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)
    }
}
