package ql

import androidx.room.q_2

/**
 * Stored as a value inside a visit row, together with its latitude and longitude.
 */
@q_2
data class MelmetroLocation(
    val latitude: Double,
    val longitude: Double
)
