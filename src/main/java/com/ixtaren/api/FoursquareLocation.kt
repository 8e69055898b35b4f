package com.ixtaren.api

import android.location.Location

/**
 * A position the SDK works with: coordinates, horizontal accuracy in metres, fix time in
 * milliseconds, speed, heading and, when known, altitude.
 */
class FoursquareLocation(val lat: Double, val lng: Double) {

    var accuracy: Double = 0.0
        private set
    var time: Long = System.currentTimeMillis()
        private set
    var speed: Float = 0f
        private set
    var heading: Float = 0f
        private set
    var altitude: Double = 0.0
        private set
    private var altitudeKnown = false

    constructor(location: Location) : this(location.latitude, location.longitude) {
        accuracy = location.accuracy.toDouble()
        time = location.time
        speed = location.speed
        heading = location.bearing
        if (location.hasAltitude()) {
            altitude = location.altitude
            altitudeKnown = true
        }
    }

    fun accuracy(accuracy: Double): FoursquareLocation {
        this.accuracy = accuracy
        return this
    }

    fun accuracy(accuracy: Float): FoursquareLocation = accuracy(accuracy.toDouble())

    fun hasAltitude(): Boolean = altitudeKnown

    override fun toString(): String = "FoursquareLocation(lat=$lat, lng=$lng, accuracy=$accuracy, time=$time)"
}
