/*
 * Wraps a single string, templatedScreensVersion, parsed from JSON; postProcess is empty, so the
 * flag of fromJson has no effect, and cloneObject copies by parsing the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  FirstUseConfigRequestV5 extends IAPIObject implements PostProcessable {
			
	public String templatedScreensVersion;
	
	public static FirstUseConfigRequestV5 fromJson(String json, boolean postProcess) {
		FirstUseConfigRequestV5 object = null;
		try {
			// If json is null or empty, Gson yields null; with postProcess set, the call below
			// then throws, and the catch returns null.
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, FirstUseConfigRequestV5.class);
			if (postProcess) {
				object.postProcess();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	public void postProcess() {
	}

	@Override
	public FirstUseConfigRequestV5 cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}

}
