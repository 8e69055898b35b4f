package com.melmetro.app.location.foursquare

import com.ixtaren.movement.Visit
import java.util.UUID
import model.ShopkickLocation
import model.ShopkickVenue
import model.ShopkickVisit

/**
 * Convert a FourSquare visit to a Melmetro Visit.
 */
fun Visit.toMelmetroVisit() : ShopkickVisit {

    // Missing Foursquare fields get fallbacks: a new random UUID for the id, so the same visit
    // mapped twice gets two ids, and "Unknown" for the venue id and name.
    return ShopkickVisit(
        visitId = visitId ?: UUID.randomUUID().toString(),
        venueId = venue?.id ?: "Unknown",
        venue = ShopkickVenue(
            name = venue?.name ?: "Unknown"
        ),
        arrivalTimestamp = arrival,
        location = ShopkickLocation(
            latitude = location.lat,
            longitude = location.lng
        ),
        confidence = confidence.name,
    )
}
