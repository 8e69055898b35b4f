/*
 * A request type with no fields of its own. fromJson parses JSON into it through the shared Gson
 * instance, and cloneObject round-trips toString() output through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetLoggingConfigsRequest extends IAPIObject implements PostProcessable {

	public static GetLoggingConfigsRequest fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetLoggingConfigsRequest request = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetLoggingConfigsRequest.class) : gson.fromJson(json, GetLoggingConfigsRequest.class);
			if (postProcess) {
				request.postProcess();
			}
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetLoggingConfigsRequest cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	/**
	 * There is nothing to normalize because the class declares no fields. The empty body satisfies
	 * PostProcessable, so fromJson can call it unconditionally.
	 */
	public void postProcess() {
	};

}
