/*
 * Holds a story's configuration as parsed from JSON: names, description, owner, list id, image
 * URLs, start and end times, tag ids, a link, an entity token, and cover-card and end-card
 * tracking URLs with their viewability details. postProcess applies defaults only by forwarding to
 * the token and the two viewability detail objects. It sets no value of its own, so scalar fields
 * and lists stay null when the JSON omits them.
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
public class StoryConfigData extends IAPIObject implements PostProcessable {

	public String coverCardTrackingUrl;

	/**
	 * Shares its type with endCardViewabilityTrackingDetails; each is post-processed separately
	 * and either may be null.
	 */
	public ViewabilityTrackingDetails coverCardViewabilityTrackingDetails;

	public String endCardTrackingUrl;

	public ViewabilityTrackingDetails endCardViewabilityTrackingDetails;

	public Long endTime;

	public String imageUrl;

	public String listId;

	public String name;

	public String ownerUserId;

	public String previewImageUrl;

	public String skLink;

	public Long startTime;

	public String storyDescription;

	public String storyId;

	public Integer storyType;

	/**
	 * postProcess leaves this list untouched, so it stays null when absent.
	 */
	public List<Integer> tagIds;

	public String tileBackgroundImageUrl;

	public String tileImageUrl;

	public EntityToken token;


	/**
	 * A malformed or mistyped document, such as text where a number is expected, makes Gson throw;
	 * the catch prints the error and returns null.
	 */
	public static StoryConfigData fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			StoryConfigData obj = !(gson instanceof Gson)
					? gson.fromJson(json, StoryConfigData.class)
					: GsonInstrumentation.fromJson(gson, json, StoryConfigData.class);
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
		EntityToken token = this.token;
		if (token != null) {
			token.postProcess();
		}
		ViewabilityTrackingDetails coverCardViewabilityTrackingDetails = this.coverCardViewabilityTrackingDetails;
		if (coverCardViewabilityTrackingDetails != null) {
			coverCardViewabilityTrackingDetails.postProcess();
		}
		ViewabilityTrackingDetails endCardViewabilityTrackingDetails = this.endCardViewabilityTrackingDetails;
		if (endCardViewabilityTrackingDetails != null) {
			endCardViewabilityTrackingDetails.postProcess();
		}
	}


	@Override
	public StoryConfigData cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
