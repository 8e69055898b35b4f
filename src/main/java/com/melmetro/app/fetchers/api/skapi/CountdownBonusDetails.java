/*
 * Carries countdown bonus values parsed from JSON, with an empty post-processing step; copies are
 * made by parsing the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  CountdownBonusDetails extends IAPIObject implements PostProcessable {

	/**
	 * Boxed fields stay null when their key is absent from the JSON, so unboxing them without a
	 * check can throw.
	 */
	public Long countdownBonusExpirationTimestamp;
	
	public Double countdownBonusScanKickMultiplier;
	
	public Integer countdownBonusWalkinKickAmount;
	
	public Long countdownBonusScanExpirationTimestamp;

	public static CountdownBonusDetails fromJson(String json, boolean postProcess) {
		CountdownBonusDetails object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, CountdownBonusDetails.class);
			if (postProcess) {
				object.postProcess();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		return object;
	}

	@Override
	public void postProcess() {
	}

	@Override
	public CountdownBonusDetails cloneObject(boolean postProcess) {
		// The copy depends on toString producing JSON that this class accepts; otherwise fromJson
		// returns null.
		return fromJson(this.toString(), postProcess);
	}

}
