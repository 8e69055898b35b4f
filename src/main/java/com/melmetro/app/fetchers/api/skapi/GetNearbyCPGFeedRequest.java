/*
 * A request holding a category id, coordinates, a list of location ids and two optional flags.
 * postProcess is the only step that changes data: it fills missing flags with false, so later code
 * can unbox them without a null check.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class GetNearbyCPGFeedRequest extends IAPIObject implements PostProcessable {
	public String categoryId;
	public Double latitude;
	public Double longitude;
	public List<String> locationIds;
	public Boolean isFirstVisit;
	public Boolean includeNonCpgSeparately;

	public static GetNearbyCPGFeedRequest fromJson(String json, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			GetNearbyCPGFeedRequest request = gson instanceof Gson ? GsonInstrumentation.fromJson(gson, json, GetNearbyCPGFeedRequest.class) : gson.fromJson(json, GetNearbyCPGFeedRequest.class);
			if (postProcess) {
				request.postProcess();
			}
			return request;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public GetNearbyCPGFeedRequest cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}

	/**
	 * Example: parsing {"categoryId":"c"} with postProcess true leaves both flags false, while an
	 * explicit true in the JSON is kept. With postProcess false, both flags stay null.
	 */
	public void postProcess() {
		if (isFirstVisit == null) {
			isFirstVisit = false;
		}
		if (includeNonCpgSeparately == null) {
			includeNonCpgSeparately = false;
		}
	};
}
