/*
 * Mutable record of one geofence event: an id, name, venue id, event type, geofence type,
 * timestamp and location, where every field except timestamp may be null. equals and hashCode
 * cover every field. Because each property is a var, changing one after the object is placed in a
 * HashSet or used as a HashMap key leaves it in the wrong bucket.
 */
package tracking

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType

class GeofenceEventDB(
    var id: String?,
    var name: String?,
    var venueId: String?,
    var geofenceEventType: GeofenceEventType?,
    var type: GeofenceType?,
    var timestamp: Long,
    var foursquareLocation: FoursquareLocation?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeofenceEventDB) return false

        if (id != other.id) return false
        if (name != other.name) return false
        if (venueId != other.venueId) return false
        if (geofenceEventType != other.geofenceEventType) return false
        if (type != other.type) return false
        if (timestamp != other.timestamp) return false
        // This check relies on the location type's own equals; without an override there, only the
        // same instance matches.
        if (foursquareLocation != other.foursquareLocation) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (venueId?.hashCode() ?: 0)
        result = 31 * result + (geofenceEventType?.hashCode() ?: 0)
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + (foursquareLocation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GeofenceEventDB(id=$id, name=$name, venueId=$venueId, geofenceEventType=$geofenceEventType, type=$type, timestamp=$timestamp, foursquareLocation=$foursquareLocation)"
    }

}
