/*
 * Holds a reply listing story member data entries decoded by Gson. fromJson parses the JSON and,
 * when asked, runs postProcess, which passes the call on to the common block and to each
 * StoryMemberData. cloneObject parses toString output again. Any exception during parsing or
 * post-processing is printed and gives null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetStoriesMemberDataResponse extends IAPIResponseObject implements PostProcessable {
	
	public CommonResponseData common;
	public List<StoryMemberData> storiesMemberData;
	
	@Override
	public IAPIObject commonResponseData() {
		return this.common;
	}
	
	@Override
	public void postProcess() {
		if(this.common != null) this.common.postProcess();
		
		if(this.storiesMemberData != null) {
			for(StoryMemberData storyMemberData : this.storiesMemberData) {
				storyMemberData.postProcess();
			}
		}
		
	}
	
	@Override
	public GetStoriesMemberDataResponse cloneObject(boolean postProcess) {
    	return GetStoriesMemberDataResponse.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesMemberDataResponse fromJson(String json, boolean postProcess) {
		GetStoriesMemberDataResponse response = null;
    	try {
			// Empty input returns a null object from Gson. That null is returned directly, or
			// through the catch when postProcess is true.
			response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesMemberDataResponse.class);
	    	if (postProcess == true) {
	    		response.postProcess();
	    	}
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}

    	return response;
	}

}
