/*
 * Holds branded story tiles and common data. When fromJson is called with post set, it calls
 * postProcess, which forwards to the common block and then to every tile in list order. Fields
 * missing from the JSON stay null.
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
public class GetBrandedStoryTilesResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public List<TileInfoV2> tiles;

	public static GetBrandedStoryTilesResponse fromJson(String json, boolean post) {
		try {
			GetBrandedStoryTilesResponse got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetBrandedStoryTilesResponse.class);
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
		// Returns the common block for the base class; this is null when the JSON omitted it.
		return this.common;
	}

	@Override
	public void postProcess() {
		if (this.common != null) {
			this.common.postProcess();
		}
		// Without this null guard, a response lacking the tiles key would throw, and fromJson
		// would return null for the whole response.
		if (this.tiles != null) {
			for (TileInfoV2 item : this.tiles) {
				item.postProcess();
			}
		}
	}

	@Override
	public GetBrandedStoryTilesResponse cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
