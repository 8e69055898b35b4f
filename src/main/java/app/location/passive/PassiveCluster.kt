/*
 * A Gson-mapped cluster of passive location data that holds coordinates, a probability, and a
 * primary and a secondary location type.
 */
package app.location.passive

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.movement.LocationType
import com.google.gson.annotations.SerializedName

data class PassiveCluster(
    @SerializedName("lat")
    private val lat: Double,
    @SerializedName("lng")
    private val lng: Double,
    @SerializedName("probability")
    val probability: Double,
    @SerializedName("type")
    val type: LocationType,
    @SerializedName("secondaryType")
    val secondaryType: LocationType,
) {
    /**
     * Only the coordinates carry over. The probability and both types are dropped.
     */
    fun toFoursquareLocation(): FoursquareLocation {
        return FoursquareLocation(
            lat,
            lng
        )
    }
}
