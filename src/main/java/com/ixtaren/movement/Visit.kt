package com.ixtaren.movement

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Segment
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import tracking.WifiScanResult

/**
 * A stay at a place: where and when it began, what venue it is at and how sure that is. The
 * current visit is kept in the SDK's preferences.
 */
data class Visit(
    val visitId: String?,
    val venue: Venue?,
    val type: LocationType,
    val arrival: Long,
    val confidence: Confidence,
    val location: FoursquareLocation,
    val wifi: List<WifiScanResult>?,
    val otherPossibleVenues: List<Venue>,
    val stopDetectionAlgorithm: StopDetectionAlgorithm,
    val segments: List<Segment>,
    val stateProvider: String?,
    val departure: Long = 0L,
    val hasDeparted: Boolean = false
) {

    companion object {
        private const val PREFS_NAME = "com.ixtaren.movement.visit"
        private const val KEY_CURRENT_VISIT = "current_visit"

        @JvmStatic
        fun getCurrentVisit(context: Context): Visit? {
            val json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_CURRENT_VISIT, null)
            return Fson.fromJson(json, object : TypeToken<Visit>() {})
        }

        @JvmStatic
        fun saveCurrentVisit(context: Context, visit: Visit?) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_VISIT, visit?.let { Fson.toJson(it, object : TypeToken<Visit>() {}) })
                .apply()
        }
    }
}
