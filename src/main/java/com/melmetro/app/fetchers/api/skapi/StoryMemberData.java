/*
 * Holds a config data cache key, a multiple-chain-offers flag and a list of offer entity tokens,
 * all read from JSON with Gson. With defaults, postProcess runs each token's postProcess and turns
 * a missing flag into false.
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
public class StoryMemberData extends IAPIObject implements PostProcessable {

	public String configDataCacheKey;

	public Boolean hasMultipleChainOffers;

	/**
	 * Elements are not null-checked during postProcess, so a null token makes fromJson with
	 * defaults return null.
	 */
	public List<EntityToken> offerTokens;


	public static StoryMemberData fromJson(String json, boolean withDefaults) {
		try {
			// Plain Gson instances go through the New Relic instrumented call.
			Gson gson = GsonUtils.gson;
			StoryMemberData obj = !(gson instanceof Gson)
					? gson.fromJson(json, StoryMemberData.class)
					: GsonInstrumentation.fromJson(gson, json, StoryMemberData.class);
			if (withDefaults) {
				obj.postProcess();
			}
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	// Post processing related method.
	@Override public void postProcess() {
		List<EntityToken> offerTokens = this.offerTokens;
		if (offerTokens != null) {
			for (EntityToken token : offerTokens) {
				token.postProcess();
			}
		}
		// Runs after the token loop, so a failure there leaves the flag unset; through fromJson
		// the whole object is discarded in that case anyway.
		if (this.hasMultipleChainOffers == null) {
			this.hasMultipleChainOffers = Boolean.FALSE;
		}
	}


	@Override
	public StoryMemberData cloneObject(boolean withDefaults) {
		return fromJson(toString(), withDefaults);
	}
}
