/*
 * Holds a reply of story configuration entries decoded by Gson. fromJson parses the JSON and, when
 * asked, runs postProcess, which passes the call on to the common block and each StoryConfigData.
 * cloneObject parses toString output again. Parse or post-processing failures are printed and
 * turned into null, so callers must check the result.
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
public class GetStoriesConfigDataResponse extends IAPIResponseObject implements PostProcessable {
	
	public CommonResponseData common;
	public List<StoryConfigData> storiesConfigData;
	
	@Override
	public IAPIObject commonResponseData() {
		return this.common;
	}
	
	@Override
	public void postProcess() {
		if(this.common != null) this.common.postProcess();
		
		if(this.storiesConfigData != null) {
			for(StoryConfigData storyConfig : this.storiesConfigData) {
				storyConfig.postProcess();
			}
		}
		
	}
	
	@Override
	public GetStoriesConfigDataResponse cloneObject(boolean postProcess) {
    	return GetStoriesConfigDataResponse.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesConfigDataResponse fromJson(String json, boolean postProcess) {
		GetStoriesConfigDataResponse response = null;
    	try {
			// Empty input gives a null object from Gson. That null is returned directly when
			// postProcess is false, and through the catch when it is true.
			response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesConfigDataResponse.class);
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
