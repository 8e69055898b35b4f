package com.ixtaren.movement

import com.ixtaren.api.types.geofence.GeofenceEvent

/**
 * Geofence events that have just happened.
 */
data class GeofenceEventNotification(val geofenceEvents: List<GeofenceEvent>)
