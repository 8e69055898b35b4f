/*
 * Wraps one countdown bonus details object parsed from JSON with Gson. Applying defaults only
 * delegates to that nested object's postProcess, so any defaults are set there, and a missing
 * countdownBonusDetails stays null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class StoreListBonusDetails extends IAPIObject implements PostProcessable {

	public CountdownBonusDetails countdownBonusDetails;


	/**
	 * Returns null on any parse or post-processing exception, after printing the trace.
	 */
	public static StoreListBonusDetails fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			StoreListBonusDetails obj = !(gson instanceof Gson)
					? gson.fromJson(json, StoreListBonusDetails.class)
					: GsonInstrumentation.fromJson(gson, json, StoreListBonusDetails.class);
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
		// The null guard lets replies without a countdown block pass through unchanged.
		CountdownBonusDetails countdownBonusDetails = this.countdownBonusDetails;
		if (countdownBonusDetails != null) {
			countdownBonusDetails.postProcess();
		}
	}


	@Override
	public StoreListBonusDetails cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
