/*
 * Implements Boundary as a center LatLng plus a radius, reports SINGLE_POINT as its data type, and
 * parcels the center through LatLng's own writeToParcel and CREATOR.
 */
package com.ixtaren.api.types.geofence

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.LatLng
import androidx.annotation.Keep

/**
 * Represents a circular boundary around a center point.
 */
@Keep
@SuppressLint("ParcelCreator")
class CircularBoundary(
    val center: LatLng,
    val radius: Double
) : Boundary() {

    override fun boundaryDataType(): BoundaryDataType = BoundaryDataType.SINGLE_POINT

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The center is written inline with no class header, so createFromParcel has to call
        // LatLng.CREATOR directly and read it before the radius double.
        center.writeToParcel(dest, flags)
        dest.writeDouble(radius)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CircularBoundary> = object : Parcelable.Creator<CircularBoundary> {
            override fun newArray(size: Int): Array<CircularBoundary?> = arrayOfNulls(size)

            override fun createFromParcel(source: Parcel) = CircularBoundary(
                LatLng.CREATOR.createFromParcel(source),
                source.readDouble()
            )
        }
    }
}
