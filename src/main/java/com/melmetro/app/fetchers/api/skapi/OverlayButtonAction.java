/*
 * An overlay button's action, made of a numeric type, a URL and a flag saying whether the overlay
 * stays open afterwards. postProcess only defaults that flag, while fromJson and cloneObject
 * follow the same parse-then-optionally-post-process pattern.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/*
 * JSON API Object
 */
@Instrumented
public class OverlayButtonAction extends IAPIObject implements PostProcessable {

	/**
	 * Null when the JSON omits it until postProcess runs, and false afterwards; for example
	 * {"type":1} yields false.
	 */
	public Boolean shouldRemainOpenAfterAction;
	public Integer type;
	public String url;

	// constructors
	public OverlayButtonAction() {}
	
	public static OverlayButtonAction fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OverlayButtonAction overlayButtonAction = GsonInstrumentation.fromJson(gson, rawJson, OverlayButtonAction.class);
			if (postProcess)
				overlayButtonAction.postProcess();
			return overlayButtonAction;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
		// simple fields
		if (shouldRemainOpenAfterAction == null)
			shouldRemainOpenAfterAction = false;
	}

	@Override
	public OverlayButtonAction cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
