/*
 * Request holding cache keys for story member data, mapped from JSON by Gson. postProcess has no
 * work to do, so fromJson and cloneObject behave the same whatever flag they get. cloneObject
 * parses toString output again, and any failure is printed and returns null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetStoriesMemberDataRequest extends IAPIObject implements PostProcessable {

	public List<String> cacheKeys;

	@Override
	public void postProcess() {

	}
	
	@Override
	public GetStoriesMemberDataRequest cloneObject(boolean postProcess) {
    	return GetStoriesMemberDataRequest.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesMemberDataRequest fromJson(String json, boolean postProcess) {
		GetStoriesMemberDataRequest request = null;
    	try {
			// Gson yields null for empty input. If postProcess is true, the call after it throws
			// and the catch returns null.
			request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesMemberDataRequest.class);
	    	if (postProcess == true) {
	    		request.postProcess();
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}

    	return request;
	}
}
