/*
 * Describes one text label from JSON: its string, a frame rectangle, and separate iPhone and
 * Android text styles. postProcess normalizes whichever style objects are present and leaves text
 * and frame as parsed. cloneObject re-parses the string form with the same post-processing choice.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class TextViewInfo extends IAPIObject implements PostProcessable
{
	public String text;
	public IphoneTextStyle style;
	public Rectangle frame;
	public AndroidTextStyle androidStyle;

	public static TextViewInfo fromJson(String jsonData, boolean runPostProcessing)
	{
		try {
			TextViewInfo parsed_log = GsonInstrumentation.fromJson(GsonUtils.gson, jsonData, TextViewInfo.class);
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
		// Each style is checked on its own, so a payload carrying only one platform's style still
		// post-processes.
		if(style != null) {
			style.postProcess();
		}
		if(androidStyle != null) {
			androidStyle.postProcess();
		}
	}

	@Override
	public TextViewInfo cloneObject(boolean runPostProcessing)
	{
		return fromJson(toString(), runPostProcessing);
	}
}
