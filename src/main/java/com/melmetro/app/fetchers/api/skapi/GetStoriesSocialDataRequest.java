/*
 * Request holding cache keys for story social data, filled from JSON by Gson. postProcess is
 * empty, so the postProcess flag of fromJson and cloneObject has no effect. cloneObject parses
 * toString output again, and any parse failure prints its stack trace and returns null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetStoriesSocialDataRequest extends IAPIObject implements PostProcessable {
	
	public List<String> cacheKeys;
	
	@Override
	public void postProcess() {
		
	}
	
	@Override
	public GetStoriesSocialDataRequest cloneObject(boolean postProcess) {
    	return GetStoriesSocialDataRequest.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesSocialDataRequest fromJson(String json, boolean postProcess) {
    	GetStoriesSocialDataRequest request = null;
    	try {
			// Gson gives null for empty input. With postProcess true, the next call throws and the
			// catch returns null.
			request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesSocialDataRequest.class);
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
