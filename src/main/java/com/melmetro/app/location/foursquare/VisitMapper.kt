/*
 * Maps a movement Visit to the app's MelmetroVisit, keeping only the id, venue, arrival time,
 * coordinates and confidence name.
 */
package com.melmetro.app.location.foursquare

import com.ixtaren.movement.Visit
import java.util.UUID

/**
 * Convert a FourSquare visit to a Melmetro Visit.
 */
fun Visit.toMelmetroVisit() : MelmetroVisit {

    return MelmetroVisit(
        visitId = visitId ?: UUID.randomUUID().toString(),
        foursquareLocationId = venue?.id ?: "Unknown",
        venue = MelmetroVenue(
            name = venue?.name ?: "Unknown"
        ),
        arrivalTimestamp = arrival,
        location = MelmetroLocation(
            latitude = location.lat,
            longitude = location.lng
        ),
        foursquareConfidence = confidence.name,
    )
}
