/*
 * Holds a product hierarchy id for a CPG category-feed request, with optional coordinates,
 * location ids and a non-CPG flag.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetCPGCategoryFeedRequest extends IAPIObject implements PostProcessable {
	public Double latitude;
	public Double longitude;
	public String productHierarchyId;
	public List<String> locationIds;
	public Boolean includeNonCpg;

	public static GetCPGCategoryFeedRequest fromJson(String json, boolean post) {
		try {
			GetCPGCategoryFeedRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCPGCategoryFeedRequest.class);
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
		// includeNonCpg defaults to true when absent, unlike the location-feed request, which
		// defaults the same flag to false. With post false it stays null.
		if (this.includeNonCpg == null) {
			this.includeNonCpg = Boolean.valueOf(true);
		}
	}

	@Override
	public GetCPGCategoryFeedRequest cloneObject(boolean post) {
		// The clone re-applies this default only when post is true.
		return fromJson(toString(), post);
	}
}
