/*
 * Holds one LocationFlagKeys response that callers read, reset or replace, and renders it as a
 * JSON object nested under "success"; the companion builds instances empty or from a JSON string.
 */
package app.result

import androidx.annotation.Keep
import com.newrelic.agent.android.instrumentation.Instrumented
import model.LocationFlagKeys
import org.json.JSONObject
import parser.JsonResponseParser

/**
 * Holds a response and serializes it as a JSON object under the "success" key.
 */
@Instrumented
class JsonResponse private constructor(
    private var response: LocationFlagKeys,
)  {

  /**
   * Starts from LocationFlagKeys built with two nulls, not from the companion's empty().
   */
  constructor() : this(LocationFlagKeys(null, null))

  fun getResponse(): LocationFlagKeys {
    return response
  }

  fun reset() {
    response.reset()
  }

  // Releases the current response before replacing it.
  fun setResponse(
      value: LocationFlagKeys,
  ) {
    // Release runs on the outgoing value first; passing the current instance releases it and then
    // keeps it.
    response.release()
    response = value
  }

  fun toJson(): String {
    val json = JSONObject().apply {
      // The inner string is parsed, so it must be JSON object text or org.json throws
      // JSONException.
      put("success", JSONObject(getResponse().toJson()))
    }
    return json.toString()
  }

  companion object {

    @JvmStatic
    @Keep
    fun empty(): JsonResponse {
      return JsonResponse(
          response = LocationFlagKeys.Companion.empty(),
      )
    }

    @JvmStatic
    @Keep
    fun fromJson(json: String): JsonResponse =
        JsonResponseParser.parse(com.belritra.datacapture.core.json.a_2(json))

  }
}
