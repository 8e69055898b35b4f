/*
 * Holds only a latitude and longitude for a discover-screen feed request. postProcess sets no
 * defaults, so absent coordinates remain null after parsing.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetDiscoverScreenFeedRequest extends IAPIObject implements PostProcessable {
	/**
	 * Boxed, so a missing coordinate stays null instead of becoming 0.0.
	 */
	public Double latitude;
	public Double longitude;

	public static GetDiscoverScreenFeedRequest fromJson(String json, boolean post) {
		try {
			GetDiscoverScreenFeedRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetDiscoverScreenFeedRequest.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess() {
	}

	@Override
	public GetDiscoverScreenFeedRequest cloneObject(boolean post) {
		// Copies by reparsing the toString() output; the result is null if that text does not
		// parse.
		return fromJson(toString(), post);
	}
}
