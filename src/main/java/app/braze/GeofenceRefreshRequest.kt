/*
 * Builds a request to the "geofence/request" path that asks for geofences around one location. The
 * location is turned into a location event once, at construction, through the shared event
 * factory. buildRequestJson then attaches that event to the base body under "location_event". A
 * success is only logged.
 */
package app.braze

import com.braze.models.IBrazeLocation
import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONException
import org.json.JSONObject

/**
 * Requests fresh geofences from the server for a given location.
 */
internal class GeofenceRefreshRequest(
    urlBase: String,
    location: IBrazeLocation
) : BaseRequest(RequestUrl("${urlBase}geofence/request")) {

    override var isRetryable = false

    /**
     * If the factory returns null, the body simply has no location_event key.
     */
    private val locationEvent: BrazeEvent? = BaseEvent.factory.createLocationEvent(location)

    override fun buildRequestJson(): JSONObject? {
        return super.buildRequestJson()?.let { json ->
            try {
                val locationEvent = locationEvent
                if (locationEvent != null) {
                    json.put("location_event", locationEvent.forJsonPut())
                }
                json
            } catch (e: JSONException) {
                // A JSONException makes the whole body null instead of a partial body.
                brazelog(
                    this, BrazeLogger.Priority.W, e
                ) { "Experienced JSONException while creating geofence refresh request. Returning null." }
                null
            }
        }
    }

    override fun onSuccess(
        internalPublisher: EventMessenger,
        externalPublisher: EventMessenger,
        apiResponse: ApiResponse?
    ) {
        brazelog(this) { "GeofenceRefreshRequest executed successfully." }
    }

    companion object {}
}
