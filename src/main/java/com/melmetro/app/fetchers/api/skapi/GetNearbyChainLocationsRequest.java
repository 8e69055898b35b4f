/*
 * A request holding only a latitude and longitude. fromJson builds it from JSON, and cloneObject
 * duplicates it by parsing this object's toString() output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetNearbyChainLocationsRequest extends IAPIObject implements PostProcessable {
	public Double latitude;
	public Double longitude;

	public static GetNearbyChainLocationsRequest fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// The instrumented parse path is taken whenever the shared Gson instance is non-null.
			// A null instance reaches the plain call, throws, and yields null.
			GetNearbyChainLocationsRequest request = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyChainLocationsRequest.class) : gson.fromJson(json, GetNearbyChainLocationsRequest.class);
			if (postProcess) {
				request.postProcess();
			}
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyChainLocationsRequest cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	/**
	 * No fields need defaults.
	 */
	public void postProcess() {
	};

}
