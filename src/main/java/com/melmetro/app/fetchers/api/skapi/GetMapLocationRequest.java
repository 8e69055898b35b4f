/*
 * A request carrying chain, location and district identifiers plus the user's coordinates.
 * fromJson deserializes it from JSON, and cloneObject copies it through a toString() round trip.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetMapLocationRequest extends IAPIObject implements PostProcessable {
	public String chainId;
	public String locationId;
	public String districtId;
	/**
	 * Boxed Double, so an absent coordinate stays null instead of becoming 0.0, which could not be
	 * told apart from a real zero coordinate.
	 */
	public Double userLatitude;
	public Double userLongitude;

	public static GetMapLocationRequest fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetMapLocationRequest request = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetMapLocationRequest.class) : gson.fromJson(json, GetMapLocationRequest.class);
			if (postProcess) {
				request.postProcess();
			}
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetMapLocationRequest cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	/**
	 * No normalization is done; the method only fulfills PostProcessable.
	 */
	public void postProcess() {
	};

}
