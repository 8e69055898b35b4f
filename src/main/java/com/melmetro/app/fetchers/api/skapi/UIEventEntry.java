/*
 * Maps one UI event entry from JSON: integer codes for screen, element and action, plus a
 * ClientEventMatchRule. postProcess passes normalization down to the match rule when it is present
 * and leaves the three codes possibly null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class UIEventEntry extends IAPIObject implements PostProcessable
{
	public Integer screen;
	public Integer element;
	public Integer action;
	public ClientEventMatchRule matchRule;

	public static UIEventEntry fromJson(String jsonData, boolean runPostProcessing)
	{
		try {
			UIEventEntry parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, UIEventEntry.class);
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
		// A missing matchRule is skipped rather than dereferenced, so entries without a rule still
		// parse and post-process.
		if(matchRule != null) {
			matchRule.postProcess();
		}
	}

	@Override
	public UIEventEntry cloneObject(boolean runPostProcessing)
	{
		return fromJson(toString(), runPostProcessing);
	}
}
