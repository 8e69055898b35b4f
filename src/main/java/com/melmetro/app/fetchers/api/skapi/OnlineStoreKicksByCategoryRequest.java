/*
 * Request body carrying a single chain id string, parsed from JSON by fromJson and copied by
 * cloneObject through its toString text; postProcess has nothing to fill in.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/*
 * JSON API Object
 */
@Instrumented
public class OnlineStoreKicksByCategoryRequest extends IAPIObject implements PostProcessable {

	public String chainId;

	// constructors
	public OnlineStoreKicksByCategoryRequest() {}
	
	/**
	 * Any exception from parsing is caught and its stack trace printed, and null is returned, so
	 * callers get null instead of an exception.
	 */
	public static OnlineStoreKicksByCategoryRequest fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OnlineStoreKicksByCategoryRequest onlineStoreKicksByCategoryRequest = GsonInstrumentation.fromJson(gson, rawJson, OnlineStoreKicksByCategoryRequest.class);
			if (postProcess)
				onlineStoreKicksByCategoryRequest.postProcess();
			return onlineStoreKicksByCategoryRequest;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
	}

	@Override
	public OnlineStoreKicksByCategoryRequest cloneObject(boolean postProcess) {
		// A copy whose text fails to re-parse comes back as null.
		return fromJson(toString(), postProcess);
	}

}
