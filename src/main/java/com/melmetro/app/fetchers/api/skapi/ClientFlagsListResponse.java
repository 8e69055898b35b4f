/*
 * Response to a flags list request, holding a version, a ClientFlags payload and the shared
 * CommonResponseData block. After Gson fills the fields, postProcess walks down into flags and
 * common so their own defaults are applied. commonResponseData hands the common block to code that
 * works with any IAPIResponseObject.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API object representing ClientFlagsListResponse.
 */
@SuppressWarnings("unused")
@Instrumented
public class ClientFlagsListResponse extends IAPIResponseObject implements PostProcessable{

	public String version;

	public ClientFlags flags;

	public CommonResponseData common;

	public static ClientFlagsListResponse fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			ClientFlagsListResponse response = !(gson instanceof Gson) ? gson.fromJson(json, ClientFlagsListResponse.class)
					: GsonInstrumentation.fromJson(gson, json, ClientFlagsListResponse.class);
			// Post-processing runs only on a successfully parsed response. A parse failure, or a
			// null parse result reaching postProcess, is caught, and null is returned.
			if(postProcess)
				response.postProcess();
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the instance held in common rather than a copy, so changes made through it show up
	 * in this response.
	 */
	@Override
	public IAPIObject commonResponseData() {
		return common;
	}

	@Override
	public void postProcess(){
		// Either nested block may be missing from the JSON. A missing block is skipped and stays
		// null; it is not replaced by a default object.
		if (flags != null) {
			flags.postProcess();
		}
		if (common != null) {
			common.postProcess();
		}
	}

	@Override
	public ClientFlagsListResponse cloneObject(boolean deepClone) {
		return fromJson(this.toString(), deepClone);
	}
}
