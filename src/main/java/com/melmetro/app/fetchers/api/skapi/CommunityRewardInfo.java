/*
 * Holds a list of user picture URLs, a text and a reward mall item id parsed from JSON. fromJson
 * uses the shared GsonUtils parser. postProcess is empty, so missing values stay null. cloneObject
 * copies by parsing this object's string form again.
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
 * API object representing CommunityRewardInfo.
 */
@SuppressWarnings("WeakerAccess")
@Instrumented
public class CommunityRewardInfo extends IAPIObject implements PostProcessable {

	/**
	 * May be null or empty; nothing here guarantees any entries.
	 */
	public List<String> userPicUrls;

	public String text;

	public String rewardMallItemId;

	/**
	 * Any exception, including malformed JSON, is printed and turned into a null return.
	 */
	public static CommunityRewardInfo fromJson(String json, boolean postProcess) {
		try{
			Gson gson = GsonUtils.gson;
			// Route through GsonInstrumentation when the shared parser is a Gson
			CommunityRewardInfo info = !(gson instanceof Gson) ? gson.fromJson(json, CommunityRewardInfo.class)
					: GsonInstrumentation.fromJson(gson, json, CommunityRewardInfo.class);
			if (postProcess)
				info.postProcess();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void postProcess() {
	}

	@Override
	public CommunityRewardInfo cloneObject(boolean deepClone) {
		// The copy shares no list instance with this object, since it is rebuilt by parsing.
		return fromJson(this.toString(), deepClone);
	}
}
