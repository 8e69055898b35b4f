package com.ixtaren.movement

/**
 * Why a journey (trip) call failed.
 */
class JourneyException(val reason: Reason) : Exception(reason.toString(), (reason as? Reason.Other)?.cause) {

    sealed class Reason {
        object TripAlreadyActive : Reason() {
            override fun toString() = "A trip is already active"
        }

        object TripNotActive : Reason() {
            override fun toString() = "No trip is active"
        }

        object PreciseLocationPermissionDenied : Reason() {
            override fun toString() = "Precise location permission denied"
        }

        object NetworkError : Reason() {
            override fun toString() = "Network error"
        }

        class LocationNotAvailable(val cause: Throwable?) : Reason() {
            override fun toString() = "Location not available: ${cause?.message}"
        }

        class Other(val cause: Throwable? = null) : Reason() {
            override fun toString() = "Other: ${cause?.message}"
        }
    }
}
