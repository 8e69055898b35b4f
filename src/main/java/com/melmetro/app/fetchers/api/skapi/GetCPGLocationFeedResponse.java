/*
 * Holds a location's CPG feed: tiles, the location's display name and common data. fromJson can
 * run postProcess, which forwards to the common block and then to every tile in list order.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetCPGLocationFeedResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public List<TileInfoV2> tiles;
	public String locationName;

	public static GetCPGLocationFeedResponse fromJson(String json, boolean post) {
		try {
			GetCPGLocationFeedResponse got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCPGLocationFeedResponse.class);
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
	public IAPIObject commonResponseData() {
		// Returned to the base class as the shared response data; this is null when absent.
		return this.common;
	}

	@Override
	public void postProcess() {
		if (this.common != null) {
			this.common.postProcess();
		}
		// Skipped when the JSON had no tiles key; the list is then null, not empty.
		if (this.tiles != null) {
			for (TileInfoV2 item : this.tiles) {
				item.postProcess();
			}
		}
	}

	@Override
	public GetCPGLocationFeedResponse cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
