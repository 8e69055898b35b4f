/*
 * Carries a latitude, longitude and radius as three doubles, filled by Gson from the lat, lng and
 * radius keys and sent between components as a Parcelable; the constructor defaults each value to
 * 0.0.
 */
package com.ixtaren.api.types

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Defines a circular region, defined by its center and radius.
 */
@Keep
@SuppressLint("ParcelCreator")
data class StopRegion(
    @SerializedName("lat")
    val lat: Double = 0.0,
    @SerializedName("lng")
    val lng: Double = 0.0,
    @SerializedName("radius")
    val radius: Double = 0.0
) : FoursquareType, Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields go out as lat, lng, radius, and CREATOR reads three doubles back in that order;
        // since all three are the same type, swapping either side would mix values up without an
        // error.
        dest.writeDouble(lat)
        dest.writeDouble(lng)
        dest.writeDouble(radius)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StopRegion> = object : Parcelable.Creator<StopRegion> {
            override fun newArray(size: Int): Array<StopRegion?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel) = StopRegion(
                source.readDouble(),
                source.readDouble(),
                source.readDouble()
            )
        }
    }

}
