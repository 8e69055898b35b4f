package com.ixtaren.api.types

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.internal.api.Fson

/**
 * A trip to a destination: its id, status, venue or destination geofence, start time and ETA. The
 * current trip is kept in the SDK's preferences.
 */
data class Journey(
    val journeyId: String,
    val status: Status,
    val venue: Venue? = null,
    val destinationGeofence: Geofence? = null,
    val startTime: Long = 0L,
    val eta: Long? = null
) {

    enum class Status(val isInProgress: Boolean) {
        STARTED(true),
        APPROACHING(true),
        ARRIVED(false),
        COMPLETED(false),
        CANCELED(false)
    }

    companion object {
        private const val PREFS_NAME = "com.ixtaren.movement.journey"
        private const val KEY_CURRENT_TRIP = "current_trip"

        @JvmStatic
        fun getCurrentTrip(context: Context): Journey? {
            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_CURRENT_TRIP, null)
            return Fson.fromJson(json, object : TypeToken<Journey>() {})
        }

        @JvmStatic
        fun saveCurrentTrip(context: Context, journey: Journey) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_TRIP, Fson.toJson(journey, object : TypeToken<Journey>() {}))
                .apply()
        }

        @JvmStatic
        fun clearTrip(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_CURRENT_TRIP)
                .apply()
        }
    }
}
