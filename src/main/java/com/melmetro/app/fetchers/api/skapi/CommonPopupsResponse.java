/*
 * Holds a list of Popup entries and a forceDisplay flag parsed from response JSON. postProcess
 * first finishes each popup, then fills the flag's default, so after fromJson with postProcess
 * true, forceDisplay is never null. cloneObject copies by parsing the string form again.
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
 * API object representing CommonPopupsResponse
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonPopupsResponse extends IAPIObject implements PostProcessable {

	public List<Popup> popups;
	/**
	 * Null until postProcess runs, which turns a missing value into false.
	 */
	public Boolean forceDisplay;

	public static CommonPopupsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonPopupsResponse response = !(gson instanceof Gson) ? gson.fromJson(json, CommonPopupsResponse.class)
					: GsonInstrumentation.fromJson(gson, json, CommonPopupsResponse.class);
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
		// A missing list is skipped and left null, while each present popup is post-processed in
		// list order.
		if (popups != null) {
			for (Popup p : popups) {
				p.postProcess();
			}
		}
		// Example: JSON with no forceDisplay key yields false here, while an explicit true or
		// false from the server is kept.
		if (forceDisplay == null) {
			forceDisplay = false;
		}
	}

	@Override
	public CommonPopupsResponse cloneObject(boolean deepClone) {
		return fromJson(this.toString(), deepClone);
	}
}
