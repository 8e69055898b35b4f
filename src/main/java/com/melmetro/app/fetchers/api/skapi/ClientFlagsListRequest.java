/*
 * Request body carrying a single version string. fromJson parses it with the shared GsonUtils
 * parser, postProcess is empty, and cloneObject builds a copy by feeding this object's toString
 * output back through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 *
 * API object representing ClientFlagsListRequest.
 */
@SuppressWarnings("unused")
@Instrumented
public class ClientFlagsListRequest extends IAPIObject implements PostProcessable{

	/**
	 * Left null when the JSON has no version, because postProcess supplies no default.
	 */
	public String version;

	/**
	 * Failures are printed rather than thrown, so callers must check for a null return.
	 */
	public static ClientFlagsListRequest fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			ClientFlagsListRequest request = !(gson instanceof Gson) ? gson.fromJson(json, ClientFlagsListRequest.class)
					: GsonInstrumentation.fromJson(gson, json, ClientFlagsListRequest.class);
			if(postProcess)
				request.postProcess();
			return request;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postProcess(){
	}

	@Override
	public ClientFlagsListRequest cloneObject(boolean deepClone) {
		// The copy is only as complete as the string that toString produces for this object.
		return fromJson(this.toString(), deepClone);
	}
}
