/*
 * Holds a venue name, stored as a column within each MelmetroVisit.
 */
package com.melmetro.app.location.foursquare

import androidx.room.Entity

@Entity
data class MelmetroVenue(
    val name: String
)
