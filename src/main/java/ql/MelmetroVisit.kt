package ql

import androidx.room.n0_2
import androidx.room.p_2
import androidx.room.q_2

/**
 * One visit row; venue and location are nested value types.
 */
@q_2
data class MelmetroVisit(
    @n0_2 val visitId: String,
    val foursquareLocationId: String,
    @p_2 val venue: MelmetroVenue,
    val arrivalTimestamp: Long,
    @p_2 val location: MelmetroLocation,
    val foursquareConfidence: String
)
