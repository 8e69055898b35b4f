/*
 * Details shown on an overlay for a kickgood: a game piece title, subtitle and images, a kickgood
 * description and image, extra image URLs and a close button. postProcess forwards only to the
 * close button, which in turn fills in its action's defaults; the strings and the URL list are
 * left as parsed. fromJson returns null on any failure.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/*
 * JSON API Object
 */
@Instrumented
public class OverlayKickgoodDetails extends IAPIObject implements PostProcessable {

	public OverlayButton closeButton;
	public String gamePieceImageUrl;
	public String gamePieceSubtitle;
	public String gamePieceTitle;
	public String kickgoodDescription;
	public String kickgoodImageUrl;
	public List<String> supportingGamePieceImageUrls;

	// constructors
	public OverlayKickgoodDetails() {}
	
	public static OverlayKickgoodDetails fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			OverlayKickgoodDetails overlayKickgoodDetails = GsonInstrumentation.fromJson(gson, rawJson, OverlayKickgoodDetails.class);
			if (postProcess)
				overlayKickgoodDetails.postProcess();
			return overlayKickgoodDetails;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// instance methods
	@Override
	public void postProcess() {
		// nested objects
		if (closeButton != null)
			closeButton.postProcess();
	}

	/**
	 * The copy goes through toString and fromJson, so postProcess runs on the copy only when
	 * postProcess is true.
	 */
	@Override
	public OverlayKickgoodDetails cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

}
