/*
 * Holds a page of story tiles, decoded by Gson along with a chain name and a page key. fromJson
 * parses the JSON and can run postProcess, which passes the call on to the common block and each
 * story tile and leaves chainName and pageKey as received. cloneObject parses toString output
 * again, and any exception returns null after its stack trace is printed.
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
public class GetStoriesForLocationResponse extends IAPIResponseObject implements PostProcessable {
	
	public CommonResponseData common;
	public String chainName;
	public List<TileInfoV2> storyTiles;
	public String pageKey;
	
	@Override
	public IAPIObject commonResponseData() {
		return this.common;
	}
	
	@Override
	public void postProcess() {
		if(this.common != null) this.common.postProcess();
		
		if(this.storyTiles != null) {
			for(TileInfoV2 tileInfo : this.storyTiles) {
				tileInfo.postProcess();
			}
		}
		
	}
	
	@Override
	public GetStoriesForLocationResponse cloneObject(boolean postProcess) {
    	return GetStoriesForLocationResponse.fromJson(this.toString(), postProcess);
	}
	
	public static GetStoriesForLocationResponse fromJson(String json, boolean postProcess) {
		GetStoriesForLocationResponse response = null;
    	try {
			// Empty input makes Gson return null. That null comes back directly without
			// post-processing, or through the catch with it.
			response = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoriesForLocationResponse.class);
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
