package com.ixtaren.api.types.geofence

/**
 * What a geofence is drawn around: a venue, a point or a polygon.
 */
enum class GeofenceType {
    VENUE,
    LATLNG,
    POLYGON
}
