/*
 * Request body naming a chain and, optionally, a product family and a retailer category; all three
 * are plain strings left as parsed. fromJson parses it, postProcess is empty, and cloneObject
 * copies it by re-parsing toString.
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
public class OnlineStoreVisitRequest extends IAPIObject implements PostProcessable {

	public String chainId;

	public String productFamilyId;
	public String retailerCategoryId;

	// constructors
	public OnlineStoreVisitRequest() {}
	
	/**
	 * Any exception is caught and printed and null is returned, so a malformed string never
	 * escapes as an exception.
	 */
	public static OnlineStoreVisitRequest fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OnlineStoreVisitRequest onlineStoreVisitRequest = GsonInstrumentation.fromJson(gson, rawJson, OnlineStoreVisitRequest.class);
			if (postProcess)
				onlineStoreVisitRequest.postProcess();
			return onlineStoreVisitRequest;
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
	public OnlineStoreVisitRequest cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
