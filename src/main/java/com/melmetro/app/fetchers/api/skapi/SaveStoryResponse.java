/*
 * Parses a save-story JSON reply into public fields with Gson and, when asked, fills in defaults
 * by calling postProcess, which passes down to the nested common data and story user data whenever
 * they are present. commonResponseData hands the shared common block to IAPIResponseObject-based
 * handling. cloneObject reuses fromJson on the object's own toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SaveStoryResponse extends IAPIResponseObject implements PostProcessable {

	public CommonResponseData common;

	public String errorHeader;

	public String errorMessage;

	public StoryUserData storyUserData;


	public static SaveStoryResponse fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			SaveStoryResponse obj = !(gson instanceof Gson)
					? gson.fromJson(json, SaveStoryResponse.class)
					: GsonInstrumentation.fromJson(gson, json, SaveStoryResponse.class);
			// Defaults are applied only after the whole tree has been parsed; if parsing produced
			// null, this postProcess call throws and the catch below turns it into a null return.
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Returns the parsed common block unchanged, which is null when the reply had none.
	 */
	@Override
	public IAPIObject commonResponseData() {
		return common;
	}


	// Post processing related method.
	@Override public void postProcess() {
		CommonResponseData common = this.common;
		if (common != null) {
			common.postProcess();
		}
		StoryUserData storyUserData = this.storyUserData;
		if (storyUserData != null) {
			storyUserData.postProcess();
		}
	}


	@Override
	public SaveStoryResponse cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
