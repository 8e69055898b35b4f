package app.location3

import com.melmetro.common.location.GeoMath
import android.content.Context
import android.location.Location
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.StopRegion
import com.ixtaren.internal.api.types.NextPing
import com.ixtaren.internal.pilgrim.h0_2
import com.ixtaren.internal.pilgrim.l0_2
import java.lang.ref.SoftReference
import java.util.Date
import androidx.annotation.Keep
import availability.DefaultSensorAvailability
import availability.SensorAvailability

/**
 * Ping continuation and limit checking.
 */
object PingHelper {

    /**
     * Creates a NextPing configuration using the current location as the stop region.
     *
     * @param settings tracking settings (used for radius)
     * @param location current location
     * @return configured NextPing
     */
    @Keep
    @JvmStatic
    fun createNextPing(settings: h0_2, location: FoursquareLocation): NextPing {
        val nextPing = NextPing()
        // The stop region is centred on the current fix, and its radius comes from settings.o().
        val region = StopRegion(location.lat, location.lng, settings.o())
        nextPing.c(3600L)
        nextPing.d(region)
        return nextPing
    }

    /**
     * Checks sensor availability when the ping count is within the configured limit.
     *
     * @param context Android context for sensor availability checks
     * @param settings tracking settings (used for ping limit)
     * @param pingCount current ping counter
     * @return true if the ping count exceeds the limit or sensors are available, false otherwise
     */
    @Keep
    @JvmStatic
    fun canUseSensors(context: Context, settings: h0_2, pingCount: Int): Boolean {
        // Above the limit, this returns true without querying sensors. The availability check runs
        // only while pingCount ≤ p().
        return if (pingCount > settings.p()) {
            true
        } else {
            // The cached instance is held through a SoftReference, which the GC may clear. A fresh
            // DefaultSensorAvailability is then created and cached again.
            val r = SensorAvailability.cachedInstance()
            var availability = (r?.get()) as SensorAvailability?
            if (availability == null) {
                availability = DefaultSensorAvailability()
                SensorAvailability.cacheInstance(SoftReference(availability))
            }
            availability.isAvailable(context)
        }
    }

    /**
     * Checks whether the distance between given location and stop region exceeds the threshold.
     *
     * @param location current location
     * @param radiusFactor factor to multiply stop region radius by
     * @param region stop region to check against
     * @param settings tracking settings (used for the "updatedExitDetection" feature flag)
     * @return true if location is outside of stop region
     */
    @Keep
    @JvmStatic
    fun isOutsideRegion(
        location: FoursquareLocation?,
        radiusFactor: Double,
        region: StopRegion?,
        settings: h0_2
    ): Boolean {
        // A null location or region is reported as not outside.
        if (location != null && region != null) {
            // With the flag on, exit means distance beyond radius plus accuracy, and radiusFactor
            // is ignored. With it off, exit means distance beyond radius × radiusFactor, and
            // accuracy is ignored. Example: radius 100, accuracy 20, factor 1.5 gives 120 m versus
            // 150 m.
            if (settings.l("updatedExitDetection")) {
                val distance = GeoMath.haversineDistance(
                    region.lat,
                    region.lng,
                    location.lat,
                    location.lng
                )
                return region.radius + location.accuracy < distance
            } else {
                // distanceBetween writes the distance to results[0] and the bearings to the later
                // slots, so three elements are enough.
                val results = FloatArray(3)
                Location.distanceBetween(region.lat, region.lng, location.lat, location.lng, results)
                return results[0] > region.radius * radiusFactor.toDouble()
            }
        }
        return false
    }

    /**
     * Checks whether the ping count reported for the current date exceeds 50.
     *
     * @param sdkPreferences SDK preferences containing ping history
     * @return true if more than 50 pings are counted
     */
    @Keep
    @JvmStatic
    fun isOverDailyLimit(sdkPreferences: l0_2): Boolean {
        // The comparison is strict: a count of 50 is still within the limit, 51 is over.
        return sdkPreferences.j(Date()) > 50
    }
}
