package com.ixtaren.api.types

/**
 * What a trip's destination id names.
 */
enum class JourneyDestinationType {
    VENUE,
    GEOFENCE
}
