/*
 * Holds a latitude, longitude and context string for a promo-tile request. fromJson builds it from
 * JSON, and cloneObject copies it by reparsing its own toString() text. Its postProcess does
 * nothing, so no defaults are filled in.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class GetAllPromoTilesRequest extends IAPIObject implements PostProcessable {
	public Double latitude;
	public Double longitude;
	public String context;

	public static GetAllPromoTilesRequest fromJson(String json, boolean post) {
		try {
			GetAllPromoTilesRequest got = GsonInstrumentation.fromJson(GsonUtils.gson, json, GetAllPromoTilesRequest.class);
			if (post) {
				got.postProcess();
			}
			return got;
		} catch (Exception e) {
			// Any parse failure or other exception is printed and returned as null, so callers
			// must check the result.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void postProcess() {
	}

	@Override
	public GetAllPromoTilesRequest cloneObject(boolean post) {
		return fromJson(toString(), post);
	}
}
