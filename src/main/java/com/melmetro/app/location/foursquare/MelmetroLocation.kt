/*
 * Holds a latitude and longitude pair that MelmetroVisit embeds as columns.
 */
package com.melmetro.app.location.foursquare

import androidx.room.Entity

@Entity
data class MelmetroLocation(
    val latitude: Double,
    val longitude: Double
)
