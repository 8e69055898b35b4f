/*
 * Carries a message, an extra walk-in message and a list of Award entries from the response JSON.
 * fromJson parses through the shared GsonUtils parser. When asked, it runs postProcess, which
 * forwards to each Award so the whole tree is finished in one call. cloneObject copies by parsing
 * the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * API object representing CommonAwardsResponse
 */
@SuppressWarnings("unused")
@Instrumented
public class CommonAwardsResponse extends IAPIObject implements PostProcessable {

	public String message;

	public String extraWalkinMessage;

	public List<Award> awards;

	public static CommonAwardsResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommonAwardsResponse response = !(gson instanceof Gson) ? gson.fromJson(json, CommonAwardsResponse.class)
					: GsonInstrumentation.fromJson(gson, json, CommonAwardsResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postProcess() {
		// A missing awards list stays null, and an empty list runs no iterations. A null element
		// would raise a NullPointerException; when this runs inside fromJson, that exception makes
		// fromJson return null.
		if (awards != null) {
			for (Award award : awards) {
				award.postProcess();
			}
		}
	}

	@Override
	public CommonAwardsResponse cloneObject(boolean deepClone) {
		// With deepClone true, the copy's awards are post-processed as well.
		return fromJson(this.toString(), deepClone);
	}
}
