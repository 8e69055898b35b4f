/*
 * Carries the detail view of one story read from JSON with Gson: titles, description, images and
 * their size, logo data, a video, a redesigned configuration block, and lists of products, stores
 * and branded expanded pages. With defaults, postProcess sets a missing isSaved or
 * isKicksForPurchaseActive to false. It also calls postProcess on the configuration, the video and
 * every element of the three lists.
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
public class StoryDetails extends IAPIObject implements PostProcessable {

	public List<BrandedExpandedPageDetails> brandedExpandedPageDetailsList;

	public RedesignedStoryConfigData configurationData;

	public String endCardImageUrl;

	public Integer imageHeight;

	public List<String> imageUrlsList;

	public Integer imageWidth;

	public Boolean isKicksForPurchaseActive;

	// If true then the story has been saved
	public Boolean isSaved;

	public String logoImageInfo;

	public String logoImageUrl;

	/**
	 * Each element gets its own postProcess call; a null list is skipped, but a null element
	 * inside it is not checked.
	 */
	public List<ProductData> productsList;

	public List<StoreData> storeDataList;

	public String storyDescription;

	public String storyId;

	public String subTitle;

	public String title;

	public Integer type;

	public VideoItem video;


	/**
	 * With withDefaults false, both Booleans may be null and the nested lists are left exactly as
	 * parsed.
	 */
	public static StoryDetails fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			StoryDetails obj = !(gson instanceof Gson)
					? gson.fromJson(json, StoryDetails.class)
					: GsonInstrumentation.fromJson(gson, json, StoryDetails.class);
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
		if (this.isSaved == null) {
			this.isSaved = Boolean.FALSE;
		}
		RedesignedStoryConfigData configurationData = this.configurationData;
		if (configurationData != null) {
			configurationData.postProcess();
		}
		List<StoreData> storeDataList = this.storeDataList;
		if (storeDataList != null) {
			// A null entry inside the list throws here, and under fromJson the catch turns that
			// into a null result for the whole StoryDetails.
			for (StoreData data : storeDataList) {
				data.postProcess();
			}
		}
		List<ProductData> productsList = this.productsList;
		if (productsList != null) {
			for (ProductData data : productsList) {
				data.postProcess();
			}
		}
		List<BrandedExpandedPageDetails> brandedExpandedPageDetailsList = this.brandedExpandedPageDetailsList;
		if (brandedExpandedPageDetailsList != null) {
			for (BrandedExpandedPageDetails details : brandedExpandedPageDetailsList) {
				details.postProcess();
			}
		}
		VideoItem video = this.video;
		if (video != null) {
			video.postProcess();
		}
		// A missing value becomes false, while an explicit true from the JSON is kept.
		if (this.isKicksForPurchaseActive == null) {
			this.isKicksForPurchaseActive = Boolean.FALSE;
		}
	}


	@Override
	public StoryDetails cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
