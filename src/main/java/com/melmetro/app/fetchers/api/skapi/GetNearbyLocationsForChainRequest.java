/*
 * A request holding coordinates and a chain id, parsed from JSON through the shared Gson instance.
 * cloneObject reparses toString() output to create a separate instance.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetNearbyLocationsForChainRequest extends IAPIObject implements PostProcessable {
	public Double latitude;
	public Double longitude;
	/**
	 * A plain String, left null when the JSON omits it. No default is applied, because postProcess
	 * does nothing.
	 */
	public String chainId;

	public static GetNearbyLocationsForChainRequest fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyLocationsForChainRequest request = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyLocationsForChainRequest.class) : gson.fromJson(json, GetNearbyLocationsForChainRequest.class);
			if (postProcess) {
				request.postProcess();
			}
			return request;
		} catch (Exception e) {
			// Parse exceptions are printed and reported as null instead of propagating.
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyLocationsForChainRequest cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	public void postProcess() {
	};

}
