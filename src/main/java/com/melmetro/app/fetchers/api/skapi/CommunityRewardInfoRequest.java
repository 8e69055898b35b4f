/*
 * Request body carrying a single Double scale value. fromJson parses it through the shared
 * GsonUtils parser. postProcess is empty, so a missing scale stays null. cloneObject copies by
 * parsing the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API object representing CommunityRewardInfoRequest.
 */
@SuppressWarnings("WeakerAccess")
@Instrumented
public class CommunityRewardInfoRequest extends IAPIObject implements PostProcessable {

	/**
	 * A boxed Double, so it stays null when unset instead of defaulting to 0.0.
	 */
	public Double scale;

	/**
	 * Returns null after printing the stack trace if parsing throws.
	 */
	public static CommunityRewardInfoRequest fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommunityRewardInfoRequest request = !(gson instanceof Gson) ? gson.fromJson(json, CommunityRewardInfoRequest.class)
					: GsonInstrumentation.fromJson(gson, json, CommunityRewardInfoRequest.class);
			if (postProcess)
				request.postProcess();
			return request;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postProcess() {}

	@Override
	public CommunityRewardInfoRequest cloneObject(boolean deepClone) {
		// The postProcess step is a no-op, so deepClone does not change the copy.
		return fromJson(this.toString(), deepClone);
	}
}
