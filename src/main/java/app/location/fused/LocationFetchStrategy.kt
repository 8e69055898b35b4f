package app.location.fused

import android.content.Context
import com.ixtaren.api.FoursquareLocation

/**
 * One way of getting the device location once. Implementations block the calling thread until a
 * location arrives, so they must not be called on the main thread; null means none was found.
 */
interface LocationFetchStrategy {
    fun fetchSingleLocation(context: Context): FoursquareLocation?
}
