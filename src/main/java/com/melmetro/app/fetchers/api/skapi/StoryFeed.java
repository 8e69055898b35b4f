/*
 * Wraps a list of stories parsed from JSON by Gson. postProcess applies each Story's own defaults
 * in turn, so a non-null result of fromJson(json, true) has non-null saved, viewed and sponsored
 * flags on every story.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class StoryFeed extends IAPIObject implements PostProcessable {

	// List of stories.
	public List<Story> stories;


	public static StoryFeed fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			StoryFeed obj = !(gson instanceof Gson)
					? gson.fromJson(json, StoryFeed.class)
					: GsonInstrumentation.fromJson(gson, json, StoryFeed.class);
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	// Post processing related method.
	@Override public void postProcess() {
		List<Story> stories = this.stories;
		if (stories != null) {
			// Stories are processed in list order; a null element throws, which fromJson catches
			// and reports as a null feed.
			for (Story story : stories) {
				story.postProcess();
			}
		}
	}


	@Override
	public StoryFeed cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
