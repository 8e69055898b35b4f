/*
 * Holds a segment's integer id and name, read from JSON by Gson through the serialized names and
 * passed between Android components as a Parcelable, with writeToParcel and CREATOR sharing one
 * field order.
 */
package com.ixtaren.api.types

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

@Keep
@SuppressLint("ParcelCreator")
data class Segment(
    @SerializedName("segmentId")
    val segmentId: Int = 0,
    @SerializedName("name")
    val name: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as id, then name; createFromParcel reads back by position in the same order.
        dest.writeInt(segmentId)
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Segment> = object : Parcelable.Creator<Segment> {
            override fun newArray(size: Int): Array<Segment?> = arrayOfNulls(size)

            // The name is asserted non-null, so reading a parcel whose name slot holds null throws
            // NullPointerException.
            override fun createFromParcel(source: Parcel) = Segment(
                source.readInt(),
                source.readString()!!
            )
        }
    }
}
