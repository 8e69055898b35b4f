/*
 * Request naming a location and a chain, plus a previous-page key, decoded from JSON by Gson.
 * postProcess does nothing, so all three fields stay null when absent. cloneObject parses toString
 * output again through fromJson, which prints and swallows any exception and returns null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetStoriesForLocationRequest extends IAPIObject implements PostProcessable {

	public String locationId;
	public String chainId;
	public String previousPageKey;
	
	@Override
	public void postProcess() {
		
	}
	
	@Override
	public GetStoriesForLocationRequest cloneObject(boolean postProcess) {
    	return GetStoriesForLocationRequest.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesForLocationRequest fromJson(String json, boolean postProcess) {
		GetStoriesForLocationRequest request = null;
		try {
			// Gson returns null for empty input. With postProcess true, the following call fails
			// and the catch returns null.
			request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesForLocationRequest.class);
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
