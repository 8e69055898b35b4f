/*
 * Models one story in a feed as read from JSON by Gson: image and logo sizes and URLs, titles,
 * group, kick amount, expiry, and nested tracking, lookbook and video data. When fromJson is asked
 * for defaults, postProcess recurses into the three nested objects and sets any missing saved,
 * viewed or sponsored flag to false, so afterwards those three Booleans are never null.
 * StoryFeed.postProcess calls this for every story in its list.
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
public class Story extends IAPIObject implements PostProcessable {

	public List<String> chainLogoUrls;

	public Long expireTimestamp;

	// The height of the image.
	public Integer imageHeight;

	public String imageUrl;

	// The width of the image.
	public Integer imageWidth;

	public Boolean isSaved;

	public Boolean isSponsored;

	public Boolean isViewed;

	public Integer kickAmount;

	// The height of the logo image.
	public Integer logoImageHeight;

	public String logoImageUrl;

	// The width of the logo image.
	public Integer logoImageWidth;

	public LookbookItem lookbookItem;

	public Integer minimumAgeForKicks;

	public ProgrammaticVideo programmaticVideo;

	public String storyGroupId;

	public String storyGroupTitle;

	public String storyId;

	// The sub title of the story.
	public String subTitle;

	public String title;

	public TrackingInfo trackingInfo;

	public Integer type;


	/**
	 * Callers that read isSaved, isViewed or isSponsored without null checks must pass
	 * withDefaults as true.
	 */
	public static Story fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			Story obj = !(gson instanceof Gson)
					? gson.fromJson(json, Story.class)
					: GsonInstrumentation.fromJson(gson, json, Story.class);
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
		TrackingInfo trackingInfo = this.trackingInfo;
		if (trackingInfo != null) {
			trackingInfo.postProcess();
		}
		// Only null flags change; an explicit true from the JSON, such as a story that is already
		// saved, is kept.
		if (this.isSaved == null) {
			this.isSaved = Boolean.FALSE;
		}
		LookbookItem lookbookItem = this.lookbookItem;
		if (lookbookItem != null) {
			lookbookItem.postProcess();
		}
		if (this.isViewed == null) {
			this.isViewed = Boolean.FALSE;
		}
		if (this.isSponsored == null) {
			this.isSponsored = Boolean.FALSE;
		}
		ProgrammaticVideo programmaticVideo = this.programmaticVideo;
		if (programmaticVideo != null) {
			programmaticVideo.postProcess();
		}
	}


	@Override
	public Story cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
