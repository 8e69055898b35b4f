/*
 * Parses a JSON response carrying a common block and a list of BasicLocationInfoV2 entries, then
 * can normalize them. postProcess visits the common block first, then each location in list order.
 * cloneObject produces a fresh instance by re-parsing toString() output.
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
public class GetNearbyChainLocationsResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	/**
	 * Stays null when the JSON omits the key. postProcess tolerates that, but not null entries
	 * inside the list.
	 */
	public List<BasicLocationInfoV2> locations;

	public static GetNearbyChainLocationsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyChainLocationsResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyChainLocationsResponse.class) : gson.fromJson(json, GetNearbyChainLocationsResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyChainLocationsResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	/**
	 * May return null, so callers reading common response data must handle its absence.
	 */
	public IAPIObject commonResponseData() {
		return common;
	}

	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
		if (locations != null) {
			for (BasicLocationInfoV2 element : locations) {
				element.postProcess();
			}
		}
	};
}
