/*
 * Holds a list of tracking URL strings parsed from response JSON. postProcess is empty, so the
 * list keeps exactly what the JSON held, including null when the key is missing. cloneObject
 * copies by parsing the string form again.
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
 * API object representing CommonTrackingURLResponse
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonTrackingURLResponse extends IAPIObject implements PostProcessable {

	/**
	 * Null when absent and never defaulted, so callers should check for null before iterating.
	 */
	public List<String> trackingUrls;

	/**
	 * On any parsing exception the stack trace is printed and null is returned, not an empty
	 * response.
	 */
	public static CommonTrackingURLResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonTrackingURLResponse response = !(gson instanceof Gson) ? gson.fromJson(json, CommonTrackingURLResponse.class)
					: GsonInstrumentation.fromJson(gson, json, CommonTrackingURLResponse.class);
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
	}

	@Override
	public CommonTrackingURLResponse cloneObject(boolean deepClone) {
		// Because postProcess does nothing, the deepClone value has no effect on the copy.
		return fromJson(this.toString(), deepClone);
	}
}
