package com.ixtaren.movement

/**
 * Where the user is now: the place of the current visit.
 */
data class CurrentLocation(val currentPlace: Visit)
