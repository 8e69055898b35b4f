/*
 * Parses a JSON response with a common block, a name, map coordinates, a formatted address and a
 * status code. Only the common block has nested post-processing; the other fields are plain values
 * left as Gson set them.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetMapLocationResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public String name;
	public Double mapLatitude;
	public Double mapLongitude;
	public String formattedAddress;
	/**
	 * Boxed Integer, so a payload without this key leaves it null rather than 0. Check for null
	 * before unboxing.
	 */
	public Integer statusCode;

	public static GetMapLocationResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetMapLocationResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetMapLocationResponse.class) : gson.fromJson(json, GetMapLocationResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetMapLocationResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	/**
	 * Returns the common block as parsed, which is null when the JSON had none.
	 */
	public IAPIObject commonResponseData() {
		return common;
	}

	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
	};
}
