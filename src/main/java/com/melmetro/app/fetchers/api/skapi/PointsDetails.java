/*
 * Holds coin and level-point counts and two image URLs parsed from JSON. fromJson parses it,
 * postProcess does nothing, and cloneObject copies it by re-parsing toString.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class PointsDetails extends IAPIObject implements PostProcessable {

	public Integer coinsEarned;
	public String partnerImageUrl;
	public String pointsUnitImageUrl;
	public Integer levelPointsEarned;
	
	// constructors
	public PointsDetails(){}

	/**
	 * Counts stay null rather than zero when absent, since postProcess fills in no defaults, and
	 * any parse exception yields null.
	 */
	public static PointsDetails fromJson(String rawJson, boolean postProcess) {
		try {
			Gson gson = GsonUtils.gson;
			PointsDetails pointsDetails = GsonInstrumentation.fromJson(gson, rawJson, PointsDetails.class);
			if (postProcess)
				pointsDetails.postProcess();
			return pointsDetails;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// instance methods
	@Override
	public void postProcess() {}

	@Override
	public PointsDetails cloneObject(boolean postProcess) {
		return fromJson(toString(), postProcess);
	}
	
}
