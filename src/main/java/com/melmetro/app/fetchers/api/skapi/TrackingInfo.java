/*
 * Holds three tracking URLs, for a cover card, an in-feed spot and an end card, parsed from JSON.
 * Nothing is defaulted, so any absent URL stays null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class TrackingInfo extends IAPIObject implements PostProcessable
{
	public String coverCardTrackingUrl;
	public String inFeedTrackingUrl;
	public String endCardTrackingUrl;

	public static TrackingInfo fromJson(String jsonData, boolean runPostProcessing)
	{
		// Exceptions are printed and swallowed; the caller sees only a null result and must test
		// for it.
		try {
			TrackingInfo parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, TrackingInfo.class);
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
	}

	@Override
	public TrackingInfo cloneObject(boolean runPostProcessing)
	{
		// Re-parses the string form, so a copy is only as complete as what toString() emits.
		return fromJson(toString(), runPostProcessing);
	}
}
