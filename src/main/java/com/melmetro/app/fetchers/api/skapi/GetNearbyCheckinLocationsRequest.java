/*
 * A request with coordinates, their accuracy and timestamp, and the add, checkinType and fStatus
 * values, all deserialized from JSON by fromJson. postProcess is empty, so the postProcess flag
 * has no effect here.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetNearbyCheckinLocationsRequest extends IAPIObject implements PostProcessable {
	/**
	 * All numeric fields are boxed, so any key absent from the JSON stays null. Unboxing one
	 * without a check throws NullPointerException.
	 */
	public Double latitude;
	public Double longitude;
	public Double accuracy;
	public Long coordTimestamp;
	public String add;
	public Integer checkinType;
	public Integer fStatus;

	public static GetNearbyCheckinLocationsRequest fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyCheckinLocationsRequest request = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyCheckinLocationsRequest.class) : gson.fromJson(json, GetNearbyCheckinLocationsRequest.class);
			if (postProcess) {
				request.postProcess();
			}
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyCheckinLocationsRequest cloneObject(boolean postProcess) {
		// The copy depends on toString() producing JSON that maps back onto these fields.
		return fromJson(toString(), postProcess);
	}

	public void postProcess() {
	};

}
