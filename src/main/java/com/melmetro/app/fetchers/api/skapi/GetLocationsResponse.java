/*
 * Turns a JSON payload into a response holding a shared common block and a list of
 * BasicLocationInfoV2 entries. fromJson parses the text and, when asked, runs postProcess, which
 * descends into the common block and each list entry. cloneObject feeds toString() output back
 * through fromJson.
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
public class GetLocationsResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public List<BasicLocationInfoV2> locations;

	public static GetLocationsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetLocationsResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetLocationsResponse.class) : gson.fromJson(json, GetLocationsResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetLocationsResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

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
