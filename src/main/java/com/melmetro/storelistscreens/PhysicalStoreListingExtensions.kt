/*
 * Overwrites each listing's lastKnownDistance in place with the haversine distance from the given
 * point, converted from Double to Float.
 */
package com.melmetro.storelistscreens

import com.melmetro.common.location.GeoMath
import app.storelisting.PhysicalStoreListing

fun List<PhysicalStoreListing>.updateDistances(
    latitude: Double,
    longitude: Double,
) {
    this.forEach {
        it.lastKnownDistance =
            GeoMath.haversineDistance(latitude, longitude, it.latitude, it.longitude).toFloat()
    }
}
