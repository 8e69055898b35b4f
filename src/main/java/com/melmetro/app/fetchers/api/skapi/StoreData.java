/*
 * Describes a store's chain, merchant, web URL, thumbnail URL and numeric type as read from JSON
 * with Gson; postProcess is empty, so no field gets a default.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class StoreData extends IAPIObject implements PostProcessable {

	public String chainId;

	public String chainName;

	public String merchantId;

	public String storeWebUrl;

	public String thumbnailUrl;

	public Integer type;


	/**
	 * Failures are printed and turned into null. StoryDetails.postProcess walks lists of these
	 * objects and calls the empty postProcess on each one.
	 */
	public static StoreData fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			StoreData obj = !(gson instanceof Gson)
					? gson.fromJson(json, StoreData.class)
					: GsonInstrumentation.fromJson(gson, json, StoreData.class);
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


	@Override
	public StoreData cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
