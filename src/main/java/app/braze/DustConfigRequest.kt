/*
 * Builds the request that fetches the Dust configuration from the "dust/config" path appended to
 * the given URL base. buildRequestJson takes the base request body and adds the user ID only when
 * one is present. onSuccess only logs; onFailure runs the base failure handling first and then
 * logs a warning. shouldRetry decides whether a retry is allowed from the error type alone.
 */
package app.braze

import com.braze.support.BrazeLogger
import com.braze.support.BrazeLogger.brazelog
import org.json.JSONException
import org.json.JSONObject

/**
 * Request for fetching the Dust configuration.
 */
internal class DustConfigRequest(
    urlBase: String,
    userId: String?
) : BaseRequest(RequestUrl("${urlBase}dust/config"), userId) {

    override var isRetryable: Boolean = false

    override fun buildRequestJson(): JSONObject? {
        // A null base body passes straight through, so no user_id is added and null is returned.
        var json = super.buildRequestJson()

        if (json != null) {
            json = try {
                // Include user_id if available
                if (!userId.isNullOrBlank()) {
                    json.put("user_id", userId)
                }
                json
            } catch (e: JSONException) {
                // Any JSONException discards the whole body rather than returning a partial one.
                brazelog(
                    this, BrazeLogger.Priority.W, e
                ) { "Experienced JSONException while creating DUST config request. Returning null." }
                null
            }
        }

        return json
    }

    override fun onSuccess(
        internalPublisher: EventMessenger,
        externalPublisher: EventMessenger,
        apiResponse: ApiResponse?
    ) {
        brazelog(this) { "DustConfigRequest executed successfully." }
    }

    override fun onFailure(
        internalPublisher: EventMessenger,
        externalPublisher: EventMessenger,
        responseError: ResponseError
    ) {
        super.onFailure(internalPublisher, externalPublisher, responseError)
        brazelog(this, BrazeLogger.Priority.W) { "DustConfigRequest failed." }
    }

    override fun shouldRetry(responseError: ResponseError): Boolean {
        // Only server and network errors qualify; any other ResponseError returns false without
        // logging.
        if (responseError !is ServerError && responseError !is NetworkError) {
            return false
        }
        brazelog(this, BrazeLogger.Priority.I) { "Retrying DustConfigRequest $this." }
        return true
    }

    companion object {}
}
