/*
 * Holds a geofence boundary as an ordered list of latitude/longitude points and copies it into and
 * out of an Android Parcel. The writer puts the point count first and then each point, and the
 * CREATOR reads them back in that same order.
 */
package com.ixtaren.api.types.geofence

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.LatLng
import androidx.annotation.Keep

//The boundary data for a geofence
@SuppressLint("ParcelCreator")
@Keep
data class PolygonBoundary(val points: List<LatLng> = emptyList()) : Boundary() {
    override fun boundaryDataType(): BoundaryDataType = BoundaryDataType.MULTI_POINT

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(points.size)
            points.forEach { it.writeToParcel(out, flags) }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PolygonBoundary> {
            override fun createFromParcel(parcel: Parcel): PolygonBoundary =
                parcel.run {
                    // This must mirror writeToParcel. A count of zero yields an empty list, and
                    // each point is read with LatLng's own creator.
                    val points = 0.until(readInt()).map { LatLng.CREATOR.createFromParcel(this) }.toList()
                    PolygonBoundary(points = points)
                }

            override fun newArray(size: Int): Array<PolygonBoundary?> = arrayOfNulls(size)
        }
    }
}
