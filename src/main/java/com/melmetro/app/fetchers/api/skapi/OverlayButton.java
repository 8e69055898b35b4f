/*
 * Describes one overlay button: a frame, text or an image URL, separate text styles for the two
 * platforms, an action and a log element id. fromJson parses it and, when asked, runs postProcess,
 * which forwards the call to the iPhone style, the Android style and the action when each is
 * present. The frame and the plain fields are left as parsed.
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
public class OverlayButton extends IAPIObject implements PostProcessable {

	public AndroidTextStyle androidStyle;
	public OverlayButtonAction buttonAction;
	public Rectangle frame;
	public String imageUrl;
	public IphoneTextStyle iphoneStyle;
	public Integer logElementId;
	public String text;

	// constructors
	public OverlayButton() {}
	
	public static OverlayButton fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OverlayButton overlayButton = GsonInstrumentation.fromJson(gson, rawJson, OverlayButton.class);
			if (postProcess)
				overlayButton.postProcess();
			return overlayButton;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
		// nested objects
		if (iphoneStyle != null)
			iphoneStyle.postProcess();
		if (androidStyle != null)
			androidStyle.postProcess();
		// Post-processing the action fills in its shouldRemainOpenAfterAction default, so after
		// this call a present action never has a null flag.
		if (buttonAction != null)
			buttonAction.postProcess();
	}

	@Override
	public OverlayButton cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
