/*
 * Maps a scanned item's image URL, kick count and link from JSON onto public fields via Gson;
 * postProcess is empty, so the withDefaults flag does not change any field.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ScanItem extends IAPIObject implements PostProcessable {

	public String imageUrl;

	public Integer numKicks;

	public String skLink;


	/**
	 * Returns null instead of throwing when the JSON is malformed or of the wrong shape; the stack
	 * trace is only printed.
	 */
	public static ScanItem fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			ScanItem obj = !(gson instanceof Gson)
					? gson.fromJson(json, ScanItem.class)
					: GsonInstrumentation.fromJson(gson, json, ScanItem.class);
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	// Post processing related method.
	@Override public void postProcess() {
	}


	/**
	 * A copy is only as good as the toString round trip, and text that does not parse gives null.
	 */
	@Override
	public ScanItem cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
