/*
 * Carries the store-list request parameters as public fields that Gson maps from JSON. fromJson
 * parses the text and can run postProcess, whose only change is to make a missing isOnlineStore
 * false. cloneObject copies the request by parsing its toString output again, and any failure
 * gives null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetStoreListRequest extends IAPIObject implements PostProcessable{

	public String previousPageKey;
    public Double userLongitude;
    public Double userLatitude;
    public Integer filterType;
    public Integer targetType;
    public String advertisingId;
    public Boolean isOnlineStore;

    public Integer videoPlayerWidth;
    public Integer videoPlayerHeight;
    public Integer videoViewDelay;
    public Double latitude;
    public Double longitude;

	@Override
	public void postProcess() {
        // Only isOnlineStore gets a default. The paging key, coordinates, filter, target and video
        // size and delay fields stay null when absent.
        if (this.isOnlineStore == null)
            this.isOnlineStore = false;
	}

	@Override
	public GetStoreListRequest cloneObject(boolean postProcess) {
    	return GetStoreListRequest.fromJson(this.toString(), postProcess);
	}

	public static GetStoreListRequest fromJson(String json, boolean postProcess) {
    	GetStoreListRequest request = null;
    	try {
			request = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetStoreListRequest.class);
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
