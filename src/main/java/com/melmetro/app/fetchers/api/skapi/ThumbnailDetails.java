/*
 * Holds a thumbnail image URL plus two nested View objects for the teaser and the kick amount,
 * read from JSON through the shared Gson instance. postProcess is empty, so the nested View
 * objects are not normalized here even when post-processing is requested.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ThumbnailDetails extends IAPIObject implements PostProcessable
{
	public String thumbnailImageUrl;
	public View teaserView;
	public View kickAmountView;

	public static ThumbnailDetails fromJson(String jsonData, boolean runPostProcessing)
	{
		try {
			ThumbnailDetails parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, ThumbnailDetails.class);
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
	public ThumbnailDetails cloneObject(boolean runPostProcessing)
	{
		// Yields null if the string form cannot be parsed back.
		return fromJson(toString(), runPostProcessing);
	}
}
