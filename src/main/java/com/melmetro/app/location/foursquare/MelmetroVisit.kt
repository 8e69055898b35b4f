/*
 * One visit row keyed by visitId; Room flattens the embedded venue name and coordinates into this
 * row's own columns.
 */
package com.melmetro.app.location.foursquare

import androidx.room.PrimaryKey
import androidx.room.Embedded
import androidx.room.Entity

@Entity
data class MelmetroVisit(
    @PrimaryKey val visitId: String,
    val foursquareLocationId: String,
    @Embedded val venue: MelmetroVenue,
    val arrivalTimestamp: Long,
    @Embedded val location: MelmetroLocation,
    val foursquareConfidence: String
)
