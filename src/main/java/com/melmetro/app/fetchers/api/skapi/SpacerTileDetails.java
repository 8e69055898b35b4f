/*
 * Holds the teaser text and user image URL for a spacer tile, filled by Gson from JSON. Nothing is
 * defaulted, so both fields stay null when the JSON omits them, and cloneObject reparses the
 * toString text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class SpacerTileDetails extends IAPIObject implements PostProcessable {

	public String spacerTeaserText;

	public String userImageUrl;


	/**
	 * Returns null, after printing the stack trace, when the text cannot be parsed into this type.
	 */
	public static SpacerTileDetails fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			SpacerTileDetails obj = !(gson instanceof Gson)
					? gson.fromJson(json, SpacerTileDetails.class)
					: GsonInstrumentation.fromJson(gson, json, SpacerTileDetails.class);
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
	}


	@Override
	public SpacerTileDetails cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
