package com.ixtaren.api.types.geofence

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Representation of a circular region
 *
 * @param lat the latitude of the region
 * @param lng the longitude of the region
 * @param radius the radius of the region
 * @param threshold the threshold of the region
 */
@SuppressLint("ParcelCreator")
@Keep
data class GeofenceRegion(val lat: Double, val lng: Double, val radius: Double, val threshold: Double) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The four doubles are written in constructor order, and the creator reads them back by
     * position in the same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(lat)
        out.writeDouble(lng)
        out.writeDouble(radius)
        out.writeDouble(threshold)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeofenceRegion> {
            // Arguments are positional, so they fill lat, lng, radius and threshold in the order
            // they were written; swapping fields on either side silently mixes the values.
            override fun createFromParcel(parcel: Parcel): GeofenceRegion {
                return GeofenceRegion(
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble())
            }

            override fun newArray(size: Int): Array<GeofenceRegion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
