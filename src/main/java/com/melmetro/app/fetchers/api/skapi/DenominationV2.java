/*
 * Holds one denomination entry with a cost in kicks, an id and a display label, parsed from JSON;
 * postProcess has nothing to do, and cloneObject parses the string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class  DenominationV2  extends IAPIObject implements PostProcessable {

	/**
	 * These Integer fields are null, not zero, when their keys are absent from the JSON.
	 */
	public Integer costInKicks;

	public Integer denominationId;

	public String displayName;

	public static DenominationV2 fromJson(String json, boolean postProcess) {
		DenominationV2 object = null;
		try {
			object = GsonInstrumentation.fromJson(GsonUtils.gson, json, DenominationV2.class);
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
	public DenominationV2 cloneObject(boolean postProcess) {
		return fromJson(this.toString(), postProcess);
	}
}
