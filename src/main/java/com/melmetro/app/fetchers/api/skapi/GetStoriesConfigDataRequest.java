/*
 * Request carrying a list of cache keys that Gson decodes from JSON. postProcess is empty, so the
 * flag passed to fromJson or cloneObject changes nothing. cloneObject parses toString output
 * again, and any parse failure prints a stack trace and returns null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetStoriesConfigDataRequest extends IAPIObject implements PostProcessable {

	public List<String> cacheKeys;

	@Override
	public void postProcess() {

	}
	
	@Override
	public GetStoriesConfigDataRequest cloneObject(boolean postProcess) {
    	return GetStoriesConfigDataRequest.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesConfigDataRequest fromJson(String json, boolean postProcess) {
		GetStoriesConfigDataRequest request = null;
    	try {
			// Empty input makes Gson return null. With postProcess true, the call after it then
			// throws and the catch returns null anyway.
			request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesConfigDataRequest.class);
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
