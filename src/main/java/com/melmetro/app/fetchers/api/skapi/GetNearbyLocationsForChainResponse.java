/*
 * Parses a JSON response holding a common block and a list of BasicLocationInfoV2 entries, the
 * same shape handled by the other location responses here. fromJson can run postProcess, which
 * recurses into the common block and each location. commonResponseData exposes the common block.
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
public class GetNearbyLocationsForChainResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public List<BasicLocationInfoV2> locations;

	public static GetNearbyLocationsForChainResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyLocationsForChainResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyLocationsForChainResponse.class) : gson.fromJson(json, GetNearbyLocationsForChainResponse.class);
			// Post-processing runs after Gson has filled every field, so the nested objects it
			// visits are already populated.
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyLocationsForChainResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	public IAPIObject commonResponseData() {
		return common;
	}

	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
		// A missing list is skipped, but a null entry inside it throws, and fromJson turns that
		// into a null return.
		if (locations != null) {
			for (BasicLocationInfoV2 element : locations) {
				element.postProcess();
			}
		}
	};
}
