/*
 * Response carrying common response data and a list of V2 tiles. fromJson parses it with the
 * shared Gson instance and, when asked, runs postProcess, which handles the common block first and
 * then each tile in list order. commonResponseData exposes the common block through the IAPIObject
 * type that the base response class declares.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/*
 * JSON API Object
 */
@Instrumented
public class OnlineStoreKicksByCategoryResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;
	public List<TileInfoV2> tiles;

	// constructors
	public OnlineStoreKicksByCategoryResponse() {}
	
	/**
	 * Returns null when parsing or post-processing throws, after printing the stack trace.
	 */
	public static OnlineStoreKicksByCategoryResponse fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OnlineStoreKicksByCategoryResponse onlineStoreKicksByCategoryResponse = GsonInstrumentation.fromJson(gson, rawJson, OnlineStoreKicksByCategoryResponse.class);
			if (postProcess)
				onlineStoreKicksByCategoryResponse.postProcess();
			return onlineStoreKicksByCategoryResponse;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public IAPIObject commonResponseData() {
		// Null when the JSON had no common field, since nothing in this class creates one.
		return common;
	}

	@Override
	public void postProcess() {
		// nested objects
		if (common != null)
			common.postProcess();
		if (tiles != null) {
			for (TileInfoV2 tileInfoV2 : tiles) {
				tileInfoV2.postProcess();
			}
		}
	}

	@Override
	public OnlineStoreKicksByCategoryResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
