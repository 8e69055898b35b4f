package ql

import androidx.room.q_2

/**
 * Nested into a visit row, so its fields sit beside the visit's fields.
 */
@q_2
data class MelmetroVenue(
    val name: String
)
