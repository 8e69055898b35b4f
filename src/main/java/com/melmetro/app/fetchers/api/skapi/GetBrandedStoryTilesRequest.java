/*
 * Holds a story cache key for a branded story-tile request. fromJson parses it from JSON, and
 * cloneObject copies it by reparsing the text from toString().
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetBrandedStoryTilesRequest extends IAPIObject implements PostProcessable {
	public String storyCacheKey;

	public static GetBrandedStoryTilesRequest fromJson(String json, boolean post) {
		try {
			GetBrandedStoryTilesRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetBrandedStoryTilesRequest.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess() {
	}

	@Override
	public GetBrandedStoryTilesRequest cloneObject(boolean post) {
		// The copy is null whenever that text does not parse, because fromJson catches the error
		// and returns null.
		return fromJson(toString(), post);
	}
}
