/*
 * Parses a JSON response holding a common block and three LogConfig objects. fromJson can run
 * postProcess, which normalizes each of the four nested objects that is present. cloneObject
 * builds a copy by passing toString() output back through fromJson, so it depends on toString()
 * emitting JSON this class can parse.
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
public class GetLoggingConfigsResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public LogConfig appboyLogConfig;
	public LogConfig branchLogConfig;
	public LogConfig amplitudeLogConfig;

	public static GetLoggingConfigsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetLoggingConfigsResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetLoggingConfigsResponse.class) : gson.fromJson(json, GetLoggingConfigsResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetLoggingConfigsResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	public IAPIObject commonResponseData() {
		return common;
	}

	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
		// Each config is checked on its own, so a response missing any of them still
		// post-processes the rest.
		if (appboyLogConfig != null) {
			appboyLogConfig.postProcess();
		}
		if (branchLogConfig != null) {
			branchLogConfig.postProcess();
		}
		if (amplitudeLogConfig != null) {
			amplitudeLogConfig.postProcess();
		}
	};
}
