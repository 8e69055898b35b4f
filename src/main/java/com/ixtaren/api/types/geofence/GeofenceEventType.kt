package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * The type of geofence event detected
 */
enum class GeofenceEventType {
    /**
     * The entrance of a {@link FoursquareLocation} into a geofence
     */
    @SerializedName("entrance")
    ENTRANCE,
    /**
     * The continuous occurrence of a {@link FoursquareLocation} in a geofence for the dwell duration
     */
    @SerializedName("dwell")
    DWELL,
    /**
     * The exit of a {@link FoursquareLocation} out of a geofence
     */
    @SerializedName("exit")
    EXIT,
    /**
     * The continuous occurrence of a {@link FoursquareLocation} in a geofence
     */
    @SerializedName("presence")
    PRESENCE;

    companion object {
        @JvmStatic
        @Keep
        fun fromString(level: String): GeofenceEventType? =
            try {
                GeofenceEventType.valueOf(level)
            } catch (e: Exception) {
                null
            }
    }
}
