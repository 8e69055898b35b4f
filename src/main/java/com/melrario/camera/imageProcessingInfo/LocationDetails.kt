/*
 * Copies selected fields of an Android Location when it is constructed, so later changes to that
 * Location do not reach it, and exposes them to Gson under snake_case JSON names.
 */
package com.melrario.camera.imageProcessingInfo

import android.location.Location
import android.os.Build

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class LocationDetails(location: Location) {
    @SerializedName("altitude")
    val altitude: Double = location.altitude
    @SerializedName("horizontal_accuracy")
    val horizontal_accuracy: Float = location.accuracy
    @SerializedName("vertical_accuracy")
    val vertical_accuracy: Float? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.verticalAccuracyMeters
        } else {
            null
        }
    @SerializedName("timestamp")
    val timestamp: Long = location.time
    @SerializedName("speed")
    val speed: Float = location.speed
    @SerializedName("direction")
    val direction: Float = location.bearing
}
