/*
 * Holds a chain identifier and a location identifier for fetching buy-and-collect rules. Both are
 * plain strings copied straight from JSON, and postProcess adds no defaults.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetBuyAndCollectRulesForLocationRequest extends IAPIObject implements PostProcessable {
	public String chainId;
	public String locationId;

	/**
	 * Returns null instead of throwing on bad input, after printing the stack trace, so a null
	 * result means the JSON could not be read.
	 */
	public static GetBuyAndCollectRulesForLocationRequest fromJson(String json, boolean post) {
		try {
			GetBuyAndCollectRulesForLocationRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetBuyAndCollectRulesForLocationRequest.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess() {
	}

	@Override
	public GetBuyAndCollectRulesForLocationRequest cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
