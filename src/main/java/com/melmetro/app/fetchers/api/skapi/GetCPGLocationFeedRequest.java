/*
 * Holds the location, chain and optional coordinates for a CPG location-feed request. postProcess
 * fills in two flags that the JSON may omit, so after fromJson with post true neither flag is
 * null.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetCPGLocationFeedRequest extends IAPIObject implements PostProcessable {
	public Double latitude;
	public Double longitude;
	public String locationId;
	public String chainId;
	public Boolean includeNonCpg;
	public Boolean enableHeaderSklink;

	public static GetCPGLocationFeedRequest fromJson(String json, boolean post) {
		try {
			GetCPGLocationFeedRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetCPGLocationFeedRequest.class);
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
		// Both flags default to false. The category-feed request defaults includeNonCpg to true
		// instead, so the two requests differ when the caller leaves that flag out.
		if (this.includeNonCpg == null) {
			this.includeNonCpg = Boolean.valueOf(false);
		}
		if (this.enableHeaderSklink == null) {
			this.enableHeaderSklink = Boolean.valueOf(false);
		}
	}

	@Override
	public GetCPGLocationFeedRequest cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
