/*
 * Response carrying common response data and an affiliate display configuration. fromJson parses
 * it with the shared Gson instance and, if asked, runs postProcess, which post-processes each of
 * the two nested objects when it is present. commonResponseData hands the common block to the base
 * response type.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/*
 * JSON API Object
 */
@Instrumented
public class OnlineStoreVisitResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;

	public MCommerceAffiliateDisplayConfiguration mcommerceAffiliateDisplayConfiguration;

	// constructors
	public OnlineStoreVisitResponse() {}
	
	public static OnlineStoreVisitResponse fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OnlineStoreVisitResponse onlineStoreVisitResponse = GsonInstrumentation.fromJson(gson, rawJson, OnlineStoreVisitResponse.class);
			if (postProcess)
				onlineStoreVisitResponse.postProcess();
			return onlineStoreVisitResponse;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public IAPIObject commonResponseData() {
		// Returned as parsed, which is null if the response had no common block.
		return common;
	}

	@Override
	public void postProcess() {
		// nested objects
		if (common != null)
			common.postProcess();
		// Either nested object may be absent on its own, so each one gets its own null check.
		if (mcommerceAffiliateDisplayConfiguration != null)
			mcommerceAffiliateDisplayConfiguration.postProcess();
	}

	@Override
	public OnlineStoreVisitResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
