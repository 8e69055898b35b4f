/*
 * Carries one queued API call as plain fields and converts it to and from a flat JSON object, so
 * SKPersistentQueue can store it as text. A wrapper is filled either by init, which copies a
 * NetworkRequest2 into an ApiRequest, or by readJson from a saved object; toJson writes the same
 * keys that readJson reads. Subclasses extend both JSON methods by calling the base version first.
 * class_name records which subclass parseWrapper should rebuild on load.
 */
package com.melmetro.app.queue;

import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.api.skapi.ApiRequest;
import com.melmetro.app.fetchers.api.skapi.ApiResponse;

import network.NetworkRequest2;

import net.toddm.comm.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiObjectWrapper {
    // This object holds all of the information for a serialized api object.

    public Long createdTimestamp;
    public Long expirationTimestamp;
    public Long gracePeriodDuration;

    public AwardsManager.RequestType requestType;

    public String identifier;
    public ApiRequest apiRequest;
    public ApiResponse apiResponse;
    /**
     * Defaults to the runtime class name, so even a wrapper not built through init records its
     * concrete subclass; init and readJson overwrite it.
     */
    public String className = getClass().getName();

    public ApiRequest buildApiRequest(NetworkRequest2 request) {
        ApiRequest apiRequest = new ApiRequest();
        // A null body stays null rather than becoming an empty string; a non-null body is decoded
        // as UTF-8.
        apiRequest.requestBody = request.getBody() == null ? null : new String(request.getBody(), java.nio.charset.StandardCharsets.UTF_8);
        apiRequest.requestPath = request.path;
        // Any method other than POST leaves usePost false.
        apiRequest.usePost = request.method == Request.RequestMethod.POST;
        apiRequest.contentType = request.contentType;
        return apiRequest;
    }

    public void init(AwardsManager.RequestType requestType,
                     String identifier,
                     NetworkRequest2 request,
                     String className,
                     long createdTimestamp,
                     long expirationTimestamp,
                     long gracePeriodDuration) {
        this.requestType = requestType;
        this.identifier = identifier;
        this.apiRequest = buildApiRequest(request);
        this.className = className;
        this.createdTimestamp = createdTimestamp;
        this.expirationTimestamp = expirationTimestamp;
        this.gracePeriodDuration = gracePeriodDuration;
    }

    public void readJson(JSONObject object) throws JSONException {
        // request_type is optional, but when present it must match an enum constant name exactly,
        // or valueOf throws IllegalArgumentException.
        if (object.has("request_type")) {
            requestType = AwardsManager.RequestType.valueOf(object.getString("request_type"));
        }
        identifier = object.optString("identifier");
        // The opt getters return an empty string or 0 for missing keys, so after readJson these
        // fields are never null, unlike on a freshly constructed wrapper.
        createdTimestamp = object.optLong("created_timestamp");
        expirationTimestamp = object.optLong("expiration_timestamp");
        gracePeriodDuration = object.optLong("grace_period_duration");
        if (object.has("api_request")) {
            // Request and response are stored as nested JSON strings, not objects, matching
            // toJson, which writes their toString output.
            apiRequest = ApiRequest.fromJson(object.getString("api_request"), true);
        }
        if (object.has("api_response")) {
            apiResponse = ApiResponse.fromJson(object.getString("api_response"), true);
        }
        className = object.optString("class_name");
    }

    /**
     * Writes only non-null fields, so a round trip through readJson turns absent strings into
     * empty ones and absent numbers into 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        if (requestType != null) {
            object.put("request_type", requestType.name());
        }
        if (identifier != null) {
            object.put("identifier", identifier);
        }
        if (createdTimestamp != null) {
            object.put("created_timestamp", createdTimestamp);
        }
        if (expirationTimestamp != null) {
            object.put("expiration_timestamp", expirationTimestamp);
        }
        if (gracePeriodDuration != null) {
            object.put("grace_period_duration", gracePeriodDuration);
        }
        if (apiRequest != null) {
            object.put("api_request", apiRequest.toString());
        }
        if (apiResponse != null) {
            object.put("api_response", apiResponse.toString());
        }
        if (className != null) {
            object.put("class_name", className);
        }
        return object;
    }
}
