/*
 * Wraps a list of OverlaySpec entries parsed from response JSON. fromJson uses the shared
 * GsonUtils parser and can run postProcess, which passes the call to every overlay in list order.
 * cloneObject rebuilds a copy by parsing this object's toString output.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API object representing CommonOverlaysResponse.
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonOverlaysResponse extends IAPIObject implements PostProcessable {

	public List<OverlaySpec> overlays;

	public static CommonOverlaysResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonOverlaysResponse response = !(gson instanceof Gson) ? gson.fromJson(json, CommonOverlaysResponse.class)
					: GsonInstrumentation.fromJson(gson, json, CommonOverlaysResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postProcess() {
		// The list is left null when absent, not replaced by an empty one. Callers still need
		// their own null check after post-processing.
		if (overlays != null) {
			for (OverlaySpec o : overlays) {
				o.postProcess();
			}
		}
	}

	@Override
	public CommonOverlaysResponse cloneObject(boolean deepClone) {
		// Passing true also post-processes every overlay in the copy.
		return fromJson(this.toString(), deepClone);
	}
}
