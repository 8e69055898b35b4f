package com.ixtaren.api.types.geofence

import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.Venue
import com.google.gson.annotations.SerializedName
import java.util.HashMap

/**
 * A geofence.
 *
 * @param id string id of the geofence
 * @param name optional name of the geofence
 * @param venueId optional association with a venue
 * @param categoryIds list of categories associated with the geofence
 * @param chainIds list of chains associated with the geofence
 * @param partnerVenueId optional partner venue id
 * @param geofenceBoundary geofence surface
 * @param dwellTime dwell time of the geofence
 * @param venue optional venue details
 * @param type type of the geofence
 * @param properties map of properties describing the geofence
 */
class Geofence : Parcelable {
    @SerializedName("id")
    var id: String

    @SerializedName("venueId")
    var venueId: String?

    @SerializedName("name")
    var name: String?

    @SerializedName("categoryIds")
    var categoryIds: List<String>?

    @SerializedName("chainIds")
    var chainIds: List<String>?

    @SerializedName("partnerVenueId")
    var partnerVenueId: String?

    @SerializedName("dwellTime")
    var dwellTime: Long

    @SerializedName("venue")
    var venue: Venue?

    @SerializedName("type")
    val type: GeofenceType

    @SerializedName("boundary")
    var boundary: Boundary?

    @SerializedName("properties")
    val properties: Map<String, String>

    constructor(
        id: String,
        name: String?,
        venueId: String?,
        categoryIds: List<String>,
        chainIds: List<String>,
        partnerVenueId: String?,
        geofenceBoundary: Boundary,
        dwellTime: Long,
        venue: Venue?,
        type: GeofenceType,
        properties: Map<String, String>
    ) {
        this.id = id
        this.name = name
        this.venueId = venueId
        this.categoryIds = categoryIds
        this.chainIds = chainIds
        this.partnerVenueId = partnerVenueId
        boundary = geofenceBoundary
        this.dwellTime = dwellTime
        this.venue = venue
        this.type = getGeofenceType(geofenceBoundary, venue, type)
        this.properties = properties
    }

    /**
     * An explicit type wins. Otherwise a PolygonBoundary gives POLYGON even when a venue is set, a
     * venue gives VENUE, and anything else gives LATLNG.
     */
    private fun getGeofenceType(boundary: Boundary, venue: Venue?, type: GeofenceType?): GeofenceType {
        return when {
            type != null -> type
            boundary is PolygonBoundary -> GeofenceType.POLYGON
            venue != null -> GeofenceType.VENUE
            else -> GeofenceType.LATLNG
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change on one side must
     * be mirrored on the other.
     */
    private constructor(parcel: Parcel) {
        // The !! throws if the parcel holds a null id.
        id = parcel.readString()!!
        venueId = parcel.readString()
        name = parcel.readString()
        // createStringArrayList returns null when a null list was written.
        categoryIds = parcel.createStringArrayList()
        chainIds = parcel.createStringArrayList()
        partnerVenueId = parcel.readString()
        dwellTime = parcel.readLong()
        venue = parcel.readParcelable(Venue::class.java.classLoader)

        // The type must be read before the boundary because it decides which class loader reads
        // the boundary. valueOf throws IllegalArgumentException on an unknown name.
        val typeStr = parcel.readString()!!
        type = GeofenceType.valueOf(typeStr)

        // Only POLYGON reads a PolygonBoundary; every other type reads with CircularBoundary's
        // loader.
        boundary = if (type == GeofenceType.POLYGON) {
            parcel.readParcelable(PolygonBoundary::class.java.classLoader)
        } else {
            parcel.readParcelable(CircularBoundary::class.java.classLoader)
        }

        val propertyMap = HashMap<String, String>()
        // readMap fills the given map, and String entries need no custom class loader.
        parcel.readMap(propertyMap, null)
        properties = propertyMap
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.run {
            writeString(id)
            writeString(venueId)
            writeString(name)
            writeStringList(categoryIds)
            writeStringList(chainIds)
            writeString(partnerVenueId)
            writeLong(dwellTime)
            writeParcelable(venue, flags)
            // Written by name, and ahead of the boundary so the reader can pick its loader.
            writeString(type.name)
            writeParcelable(boundary, flags)
            writeMap(properties)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Geofence> = object : Parcelable.Creator<Geofence> {
            override fun createFromParcel(parcel: Parcel) = Geofence(parcel)

            override fun newArray(size: Int): Array<Geofence?> = arrayOfNulls(size)
        }
    }
}
