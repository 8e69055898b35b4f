/*
 * Maps a viewer's per-story data from JSON, then optionally normalizes it: owner and partner names
 * and images, save and bonus flags, and view and completion timestamps. postProcess turns a
 * missing hasUncollectedInstantBonus or isSaved into false, so callers can unbox them without a
 * null check. The Long timestamps and all strings get no default.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class StoryUserData extends IAPIObject implements PostProcessable
{
	public String storyOwnerThumbnailUrl;
	public String storyOwnerName;
	public String storyPartnerChainId;
	public String storyPartnerChainName;
	public String storyPartnerThumbnailUrl;
	public String storyPartnerName;
	public Boolean hasUncollectedInstantBonus;
	public Boolean isSaved;
	public Long firstViewedTimestamp;
	public String configDataCacheKey;
	public Long completedTimestamp;

	public static StoryUserData fromJson(String jsonData, boolean runPostProcessing)
	{
		// On a parse exception, or when Gson yields null and postProcess is then called on it, the
		// catch returns null, so callers must test the result.
		try {
			StoryUserData parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, StoryUserData.class);
			if(runPostProcessing) {
				parsed_log.postProcess();
			}
			return parsed_log;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess()
	{
		if(hasUncollectedInstantBonus == null) {
			hasUncollectedInstantBonus = false;
		}
		if(isSaved == null) {
			isSaved = false;
		}
	}

	@Override
	public StoryUserData cloneObject(boolean runPostProcessing)
	{
		return fromJson(toString(), runPostProcessing);
	}
}
