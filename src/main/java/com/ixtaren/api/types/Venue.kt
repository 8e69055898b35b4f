package com.ixtaren.api.types

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A place: its id, name and location.
 */
data class Venue(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("location")
    val location: Location? = null
) : Parcelable {

    /**
     * Where the venue is.
     */
    data class Location(
        @SerializedName("lat")
        val lat: Double,
        @SerializedName("lng")
        val lng: Double
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeInt(if (location != null) 1 else 0)
        if (location != null) {
            dest.writeDouble(location.lat)
            dest.writeDouble(location.lng)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Venue> = object : Parcelable.Creator<Venue> {
            override fun createFromParcel(source: Parcel): Venue {
                val id = source.readString()!!
                val name = source.readString()!!
                val location = if (source.readInt() == 1) Location(source.readDouble(), source.readDouble()) else null
                return Venue(id, name, location)
            }

            override fun newArray(size: Int): Array<Venue?> = arrayOfNulls(size)
        }
    }
}
