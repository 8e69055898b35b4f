/*
 * Parses a JSON response with a common block and a list of CheckinLocation entries. When asked,
 * postProcess normalizes the common block and then each check-in location. cloneObject builds a
 * new instance by parsing toString() output, so it returns null if that output cannot be parsed.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetNearbyCheckinLocationsResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	/**
	 * Null when the JSON lacks the key. postProcess skips a null list but assumes every entry is
	 * non-null.
	 */
	public List<CheckinLocation> nearbyCheckinLocations;

	public static GetNearbyCheckinLocationsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyCheckinLocationsResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyCheckinLocationsResponse.class) : gson.fromJson(json, GetNearbyCheckinLocationsResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			// The result can still be null when postProcess is false and Gson produced no object.
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyCheckinLocationsResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	public IAPIObject commonResponseData() {
		return common;
	}

	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
		if (nearbyCheckinLocations != null) {
			for (CheckinLocation element : nearbyCheckinLocations) {
				element.postProcess();
			}
		}
	};
}
