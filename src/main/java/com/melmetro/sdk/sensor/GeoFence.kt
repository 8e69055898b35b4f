package com.melmetro.sdk.sensor

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * A GeoFence defines a boundary in the world. The boundary is a circle with a given radius, and
 * a center.
 */
@Entity()
class GeoFence : Comparable<GeoFence> {
    /**
     * The latitude of the geofence.
     */
    var latitude = 0.0
    /**
     * The longitude of the geofence.
     */
    var longitude = 0.0
    /**
     * The radius of the geofence.
     */
    var radius = 0
    // The id used as a geofence identifier.
    @PrimaryKey(autoGenerate = false)
    var id: String = ""

    constructor()

    /**
     * Constructs a GeoFence object.
     *
     * @param latitude  Latitude of the location.
     * @param longitude Longitude of the location.
     * @param radius    Distance from the location.
     */
    @Ignore()
    constructor(latitude: Double, longitude: Double, radius: Int) {
        this.latitude = latitude
        this.longitude = longitude
        this.radius = radius
        // The id is built from the coordinates and radius, so two fences with equal values get the
        // same id and replace each other on insert. Locale.US keeps the decimal separator a dot on
        // every device.
        this.id = String.format(
            Locale.US,
            "GeoFence{lat/lon=%1\$f,%2\$f, radius=%3\$d}",
            latitude, this.longitude, this.radius)
    }

    /**
     * Constructs a GeoFence object with an id only.
     *
     * @param id    The geofence id.
     */
    @Ignore()
    constructor(id: String) {
        // Only the id is meaningful here; -10, -10 and radius -1 are placeholders, which is enough
        // for deleteById, equals and hashCode since those use the id alone.
        this.latitude = -10.0
        this.longitude = -10.0
        this.radius = -1
        this.id = id
    }

    @Ignore()
    constructor(json: JSONObject) {
        this.id = ""
        // A missing or mistyped key turns the JSONException into an unchecked RuntimeException, so
        // callers never get a half-filled geofence back.
        try {
            this.latitude = json.getDouble("latitude")
            this.longitude = json.getDouble("longitude")
            this.radius = json.getInt("radius")
            this.id = json.getString("id")
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
    }

    fun getJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("latitude", this.latitude)
            json.put("longitude", this.longitude)
            json.put("radius", this.radius)
            json.put("id", this.id)
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
        return json
    }

    /**
     * Identity is the id alone; latitude, longitude and radius are ignored by equals, hashCode and
     * compareTo.
     */
    override fun equals(other: Any?): Boolean {
        return other is GeoFence && this.id == other.id
    }

    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    override fun toString(): String {
        return this.id
    }

    /**
     * Ordering is plain string order of ids, which stays consistent with equals.
     */
    override fun compareTo(other: GeoFence): Int {
        return this.id.compareTo(other.id)
    }
}
