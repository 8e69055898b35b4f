/*
 * Wraps a single Popup shown as a toast. fromJson parses it through the shared GsonUtils parser,
 * and postProcess passes the call to the popup when one is present. cloneObject copies by parsing
 * the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API object representing CommonToastResponse
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonToastResponse extends IAPIObject implements PostProcessable {
	public Popup popup;

	public static CommonToastResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonToastResponse response = !(gson instanceof Gson) ? gson.fromJson(json, CommonToastResponse.class)
					: GsonInstrumentation.fromJson(gson, json, CommonToastResponse.class);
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
		// With no popup in the JSON, nothing is done and the field stays null.
		if (popup != null) {
			popup.postProcess();
		}
	}

	@Override
	public CommonToastResponse cloneObject(boolean deepClone) {
		// The deepClone flag decides whether the copied popup is also post-processed.
		return fromJson(this.toString(), deepClone);
	}
}
