package com.ixtaren.api.types.geofence

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue
import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * An event for a geofence, recording the {@link GeofenceEventType} and the location at which it occurred
 */
@SuppressLint("ParcelCreator")
@Keep
data class GeofenceEvent
/**
 * Creates a new instance of {@link GeofenceEvent}
 *
 * @param id the id of the geofence that triggered the event
 * @param name the name of the geofence that triggered the event
 * @param geofenceType the type of the geofence that triggered the event
 * @param venueId the id of the Foursquare venue this geofence is associated with
 * @param venue the {@link Venue} that this geofence is associated with
 * @param geofenceEventType the {@link GeofenceEventType} produced for this event
 * @param partnerVenueId the id of the partner venue this geofence is associated with
 * @param lat the latitude of the geofence event
 * @param lng the longitude of the geofence event
 * @param hacc the horizontal accuracy of the geofence event
 * @param timestamp the timestamp of the geofence event
 * @param speed the speed of the user at the geofence event
 * @param direction the direction of the user during the geofence event
 * @param properties the properties from the geofence that triggered the event
 */
constructor(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String? = null,
    @Transient
    var boundary: Boundary? = null,
    @SerializedName("type")
    val geofenceType: GeofenceType? = null,
    @SerializedName("venueId")
    val venueId: String? = null,
    @Transient
    var venue: Venue? = null,
    @SerializedName("eventType")
    val geofenceEventType: GeofenceEventType,
    @SerializedName("partnerVenueId")
    val partnerVenueId: String? = null,
    @SerializedName("lat")
    val lat: Double,
    @SerializedName("lng")
    val lng: Double,
    @SerializedName("hacc")
    val hacc: Double,
    @SerializedName("timestamp")
    val timestamp: Long,
    @SerializedName("speed")
    val speed: Float,
    @SerializedName("direction")
    val direction: Float,
    @Transient
    val properties: Map<String, String>
) : Parcelable {

    override fun describeContents() = 0

    // Field order here must match createFromParcel exactly, since a parcel carries no field names;
    // adding or moving a field means changing both sides together.
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(id)
            writeString(name)
            writeParcelable(boundary, flags)
            // A 0 or 1 marker comes before the nullable enum so the reader knows whether a name
            // string follows; the name is written rather than the ordinal, so reordering constants
            // keeps old parcels readable but renaming one does not.
            if (geofenceType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(geofenceType.name)
            }
            writeString(venueId)
            // The venue gets the same 0 or 1 marker because its fields are written inline, not
            // through writeParcelable, which would carry its own null handling.
            if (venue == null) {
                writeInt(0)
            } else {
                writeInt(1)
                venue
                        ?.writeToParcel(this, flags)
            }
            // The event type is required, so it is written as a bare name with no marker.
            writeString(geofenceEventType.name)
            writeString(partnerVenueId)
            writeDouble(lat)
            writeDouble(lng)
            writeDouble(hacc)
            writeLong(timestamp)
            writeFloat(speed)
            writeFloat(direction)
            // Properties go as a count followed by key and value pairs; an empty map writes just
            // 0. For example, two entries write 2, k1, v1, k2, v2.
            writeInt(properties.size)
            properties.forEach { (key, value) ->
                writeString(key)
                writeString(value)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeofenceEvent> {
            // Reads run in the same order as writeToParcel; one read out of step shifts every
            // later value.
            override fun createFromParcel(parcel: Parcel): GeofenceEvent =
                parcel.run {
                    // Named arguments are evaluated in source order, which is what keeps each
                    // marker read just before the value it guards.
                    GeofenceEvent(
                            id = readString()!!,
                            name = readString(),
                            boundary = readParcelable(GeofenceEvent::class.java.classLoader),
                            geofenceType =
                            if (readInt() == 0) {
                                null
                            } else {
                                GeofenceType.valueOf(readString()!!)
                            },
                            venueId = readString(),
                            venue =
                            if (readInt() == 0) {
                                null
                            } else {
                                // The venue's fields sit inline in this parcel, so its creator is
                                // called directly on the same parcel.
                                Venue.CREATOR.createFromParcel(parcel)
                            },
                            geofenceEventType = GeofenceEventType.valueOf(readString()!!),
                            partnerVenueId = readString(),
                            lat = readDouble(),
                            lng = readDouble(),
                            hacc = readDouble(),
                            timestamp = readLong(),
                            speed = readFloat(),
                            direction = readFloat(),
                            properties = 0.until(readInt())
                                    .map { readString()!! to readString()!! }
                                    .toMap())
                }

            override fun newArray(size: Int): Array<GeofenceEvent?> = arrayOfNulls(size)
        }

        /**
         * Builds an event from the geofence that fired and the location fix; accuracy, time and
         * heading map onto hacc, timestamp and direction.
         */
        @JvmStatic
        @Keep
        fun fromGeofenceAndLocation(
            geofenceEventType: GeofenceEventType,
            geofence: Geofence,
            foursquareLocation: FoursquareLocation
        ): GeofenceEvent =
            GeofenceEvent(
                    id = geofence.id,
                    name = geofence.name,
                    boundary = geofence.boundary,
                    geofenceType = geofence.type,
                    venueId = geofence.venueId,
                    venue = geofence.venue,
                    geofenceEventType = geofenceEventType,
                    partnerVenueId = geofence.partnerVenueId,
                    lat = foursquareLocation.lat,
                    lng = foursquareLocation.lng,
                    hacc = foursquareLocation.accuracy,
                    timestamp = foursquareLocation.time,
                    speed = foursquareLocation.speed,
                    direction = foursquareLocation.heading,
                    properties = geofence.properties)
    }
}
