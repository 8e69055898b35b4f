/*
 * Holds a story's global save count and a config cache key, parsed from JSON through the shared
 * Gson instance. postProcess adds no defaults, so absent keys stay null, and cloneObject simply
 * re-parses the object's own string form.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class StorySocialData extends IAPIObject implements PostProcessable
{
	public Long globalSaveCount;
	public String configDataCacheKey;

	public static StorySocialData fromJson(String jsonData, boolean runPostProcessing)
	{
		// A parse failure is printed and turned into a null result instead of being thrown.
		try {
			StorySocialData parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, StorySocialData.class);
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
	public StorySocialData cloneObject(boolean runPostProcessing)
	{
		return fromJson(toString(), runPostProcessing);
	}
}
