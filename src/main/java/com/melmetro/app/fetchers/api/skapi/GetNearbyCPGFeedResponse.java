/*
 * Parses a feed response: a common block, three tile lists, a location list, totals keyed by
 * location id, category summaries and two display strings. postProcess normalizes the common block
 * and every element of the five object lists, skipping any list that is null. The map and the
 * strings get no normalization. cloneObject round-trips toString() output through fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.IAPIResponseObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;
import java.util.Map;

@Instrumented
public class GetNearbyCPGFeedResponse extends IAPIResponseObject implements PostProcessable {
	public CommonResponseData common;
	public List<TileInfoV2> tiles;
	public List<BasicLocationInfoV2> locations;
	/**
	 * Values are boxed Integers, so looking up an id that is not in the map returns null rather
	 * than 0.
	 */
	public Map<String, Integer> totalKicksByLocationId;
	public List<TileInfoV2> promoTiles;
	public String allStoresRadiusString;
	public List<CategoryKickSummary> categoryKickSummaries;
	public String introductoryMessage;
	public List<TileInfoV2> nonCpgTiles;

	public static GetNearbyCPGFeedResponse fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyCPGFeedResponse response = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyCPGFeedResponse.class) : gson.fromJson(json, GetNearbyCPGFeedResponse.class);
			if (postProcess) {
				response.postProcess();
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyCPGFeedResponse cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	public IAPIObject commonResponseData() {
		return common;
	}

	public void postProcess() {
		if (common != null) {
			common.postProcess();
		}
		// Each list is processed in turn, and entries are not null-checked. A null element throws
		// NullPointerException, which fromJson turns into a null result.
		if (tiles != null) {
			for (TileInfoV2 element : tiles) {
				element.postProcess();
			}
		}
		if (locations != null) {
			for (BasicLocationInfoV2 element : locations) {
				element.postProcess();
			}
		}
		if (promoTiles != null) {
			for (TileInfoV2 element : promoTiles) {
				element.postProcess();
			}
		}
		if (categoryKickSummaries != null) {
			for (CategoryKickSummary element : categoryKickSummaries) {
				element.postProcess();
			}
		}
		if (nonCpgTiles != null) {
			for (TileInfoV2 element : nonCpgTiles) {
				element.postProcess();
			}
		}
	};
}
